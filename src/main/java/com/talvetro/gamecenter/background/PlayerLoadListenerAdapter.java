/*
 * Bridges LibraryImpl's AccountListener to a PlayerLoadListener. onSuccess passes the
 * AccountResult on untouched as onLoaded, and onFailure becomes onFail with the same error.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

/**
 * Hands an account fetch's result to a PlayerLoadListener.
 */
final class PlayerLoadListenerAdapter implements LibraryImpl.AccountListener {

    private final LibraryImpl.PlayerLoadListener listener;

    /**
     * The listener must be non-null, since each result is forwarded without a check.
     */
    PlayerLoadListenerAdapter(LibraryImpl.PlayerLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(AccountResult result) {
        listener.onLoaded(result);
    }

    @Override
    public void onFailure(AccountError error) {
        listener.onFail(error);
    }
}
