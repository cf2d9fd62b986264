/*
 * Second step of the app login: the credentials parsed from sns/app_login are set in memory and
 * stored, the session is marked authorized, and requestAccount runs with notify on and reload off.
 * The login handler's onLoginSucceeded therefore runs before this listener hears success. A
 * failure here goes straight to the listener.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.LibraryImpl;

/**
 * sns/app_login's credentials become the session, kept for the next start; the session's account
 * is then fetched for the listener.
 */
final class AppLoginCallback implements Callback {

    private final LibraryImpl.AccountListener listener;

    AppLoginCallback(LibraryImpl.AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        RegisterResult credentials = (RegisterResult) result;
        DGCInternal internal = DGCInternal.getInstance();
        internal.setAccessToken(credentials.token);
        internal.setAccessSecret(credentials.secret);
        // Stored under the keys that loginDirectly reads at the next start.
        internal.saveAccessCredentials(credentials.token, credentials.secret);
        internal.setAuthorized(true);
        internal.requestAccount(listener, true, false);
    }

    @Override
    public void onFail(AccountError error) {
        listener.onFailure(error);
    }
}
