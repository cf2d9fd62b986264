/*
 * Receives the answer to DGCInternal.requestAccount, which sets loading before the request, and
 * clears that flag on both outcomes. On success the returned player becomes current before the
 * login handler or the listener hears anything.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.LibraryImpl;

/**
 * account/show's answer: its player becomes the current one; with notify the login handler hears
 * it (onPlayerLoaded with reload, else onLoginSucceeded), then the listener.
 */
final class AccountRequestCallback implements Callback {

    private final LibraryImpl.AccountListener listener;
    private final boolean notify;
    private final boolean reload;
    private DGCInternal internal;

    AccountRequestCallback(DGCInternal internal, LibraryImpl.AccountListener listener, boolean notify, boolean reload) {
        this.internal = internal;
        this.listener = listener;
        this.notify = notify;
        this.reload = reload;
    }

    @Override
    public void onSuccess(Object result) {
        // Cleared first, so isLoading is already false when the handler and the listener run.
        internal.loading = false;
        AccountResult account = (AccountResult) result;
        // Set before the handler is called, so getCurrentPlayer returns this player inside both
        // callbacks.
        internal.setCurrentPlayer(account.player);
        if (notify && internal.loginHandler != null) {
            if (reload) {
                internal.loginHandler.onPlayerLoaded(account.player);
            } else {
                internal.loginHandler.onLoginSucceeded(account);
            }
        }
        // The listener hears success whether or not notify was set.
        listener.onSuccess(account);
    }

    @Override
    public void onFail(AccountError error) {
        internal.loading = false;
        listener.onFailure(error);
    }
}
