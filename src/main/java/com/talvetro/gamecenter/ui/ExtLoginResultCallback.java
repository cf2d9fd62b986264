/*
 * Final step of the network login: once the account is loaded, it passes the result and a map of
 * the typed account and password to the dialog's onPlayerLoaded, or shows the error instead.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class ExtLoginResultCallback implements LibraryImpl.AccountListener {

    /**
     * Used only to walk up through ExtLoginCallback.owner to the click listener that started the
     * login, and from there to its dialog.
     */
    private ExtLoginCallback owner;
    private final String account;
    private final String password;

    ExtLoginResultCallback(ExtLoginCallback owner, String account, String password) {
        this.owner = owner;
        this.account = account;
        this.password = password;
    }

    @Override
    public final void onSuccess(AccountResult accountresult) {
        // The keys must match the ones OpenIdLoginCallback reads: "login_account" and "login_password".
        HashMap loginParams = new HashMap();
        loginParams.put("login_account", account);
        loginParams.put("login_password", password);
        owner.owner.dialog.onPlayerLoaded(accountresult, loginParams);
    }

    @Override
    public final void onFailure(AccountError accounterror) {
        owner.owner.dialog.showLoginError(accounterror);
    }
}
