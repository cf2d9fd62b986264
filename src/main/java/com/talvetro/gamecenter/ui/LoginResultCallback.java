/*
 * Receives the account loaded by loginDirectly on the masked-password path of
 * AccountLoginClickListener. On success it packs the account and password under login_account and
 * login_password and passes them with the result to onPlayerLoaded; on failure the dialog shows
 * the error.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class LoginResultCallback implements LibraryImpl.AccountListener {

    private final String account;
    private final String password;
    private AccountLoginClickListener owner;

    LoginResultCallback(AccountLoginClickListener loginClickListener, String loginName,
            String loginPwd) {
        owner = loginClickListener;
        account = loginName;
        password = loginPwd;
    }

    @Override
    public final void onFailure(AccountError error) {
        owner.dialog.showLoginError(error);
    }

    @Override
    public final void onSuccess(AccountResult result) {
        HashMap loginParams = new HashMap();
        loginParams.put("login_account", account);
        // On this path the password is the mask string itself, because AccountLoginClickListener
        // only calls loginDirectly when the field holds it.
        loginParams.put("login_password", password);
        owner.dialog.onPlayerLoaded(result, loginParams);
    }
}
