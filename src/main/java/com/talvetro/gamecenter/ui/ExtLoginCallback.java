/*
 * Receives the result of the LoginRequest sent by AccountLoginClickListener. On success it stores
 * the token and secret in DGCInternal, marks it authorized and requests the account, handing the
 * typed account and password on to ExtLoginResultCallback. On failure the dialog shows the error.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.request.LoginRequest;

final class ExtLoginCallback implements LoginRequest.Callback {

    private final String account;
    private final String password;
    private final DGCInternal dgcInternal;
    /**
     * owner is read by ExtLoginResultCallback to reach the dialog as owner.owner.dialog.
     */
    final AccountLoginClickListener owner;

    ExtLoginCallback(AccountLoginClickListener loginClickListener, DGCInternal dgcInternal,
            String account, String password) {
        owner = loginClickListener;
        this.dgcInternal = dgcInternal;
        this.account = account;
        this.password = password;
    }

    @Override
    public final void onSuccess(String token, String secret) {
        this.dgcInternal.setAccessToken(token);
        this.dgcInternal.setAccessSecret(secret);
        this.dgcInternal.saveAccessCredentials(token, secret);
        this.dgcInternal.setAuthorized(true);
        this.dgcInternal.requestAccount(new ExtLoginResultCallback(this, account, password), true, false);
    }

    @Override
    public final void onFailure(AccountError accounterror) {
        owner.dialog.showLoginError(accounterror);
    }
}
