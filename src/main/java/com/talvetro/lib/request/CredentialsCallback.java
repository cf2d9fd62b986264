package com.talvetro.lib.request;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.lib.internal.AccountError;

/**
 * account/login's answer to the login's callback: the new session's token and secret, or the
 * error.
 */
final class CredentialsCallback implements com.talvetro.lib.internal.Callback {

    private final LoginRequest.Callback callback;

    CredentialsCallback(LoginRequest.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        RegisterResult credentials = (RegisterResult) result;
        callback.onSuccess(credentials.token, credentials.secret);
    }

    @Override
    public void onFail(AccountError error) {
        callback.onFailure(error);
    }
}
