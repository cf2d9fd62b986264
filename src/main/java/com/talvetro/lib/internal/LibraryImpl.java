package com.talvetro.lib.internal;

import com.talvetro.gamecenter.resource.AccountResult;

/**
 * The listeners of the hub's account fetches: requestAccount and loginDirectly take an
 * AccountListener, loginWithCallback and loginSilently a PlayerLoadListener.
 */
public final class LibraryImpl {

    private LibraryImpl() {
    }

    public interface AccountListener {
        void onSuccess(AccountResult result);

        void onFailure(AccountError error);
    }

    public interface PlayerLoadListener {
        void onLoaded(AccountResult result);

        void onFail(AccountError error);
    }
}
