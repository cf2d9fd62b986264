package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.request.LoginRequest;

/**
 * First step of a login request: stores the returned token and secret, then fetches the account.
 */
final class ExtLoginCallback implements LoginRequest.Callback {

    private final String account;
    private final String password;
    private final DGCInternal dgcInternal;
    final AccountLoginClickListener owner;

    ExtLoginCallback(AccountLoginClickListener loginClickListener, DGCInternal dgcInternal,
            String string, String string1) {
        owner = loginClickListener;
        this.dgcInternal = dgcInternal;
        account = string;
        password = string1;
    }

    @Override
    public final void onSuccess(String s, String s1) {
        // The token and secret are set, saved and marked authorized before requestAccount is
        // called.
        this.dgcInternal.setAccessToken(s);
        this.dgcInternal.setAccessSecret(s1);
        this.dgcInternal.saveAccessCredentials(s, s1);
        this.dgcInternal.setAuthorized(true);
        this.dgcInternal.requestAccount(new ExtLoginResultCallback(this, account, password), true, false);
    }

    @Override
    public final void onFailure(AccountError accounterror) {
        owner.dialog.showLoginError(accounterror);
    }
}
