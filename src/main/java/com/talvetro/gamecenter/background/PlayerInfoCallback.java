/*
 * Completes a player/info request. The answer is stored on DGCInternal first, and both later steps
 * read it back through getCurrentPlayer, so each sees the stored player. The listener's
 * AccountResult is built fresh and carries only that player and the current access token.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.SessionInfo;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.LibraryImpl;

/**
 * player/info's answer becomes the current player; the login handler hears onPlayerLoaded, then
 * the listener, which may be null, gets the player with the session in hand.
 */
final class PlayerInfoCallback implements Callback {

    private final LibraryImpl.PlayerLoadListener listener;
    private DGCInternal internal;

    PlayerInfoCallback(DGCInternal internal, LibraryImpl.PlayerLoadListener listener) {
        this.internal = internal;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        internal.setCurrentPlayer((Player) result);
        // loginHandler is optional; when it is null, the player is still stored and the listener
        // still hears.
        if (internal.loginHandler != null) {
            internal.loginHandler.onPlayerLoaded(internal.getCurrentPlayer());
        }
        if (listener != null) {
            AccountResult account = new AccountResult();
            account.player = internal.getCurrentPlayer();
            account.session = new SessionInfo();
            account.session.token = internal.getAccessToken();
            listener.onLoaded(account);
        }
    }

    @Override
    public void onFail(AccountError error) {
        // A failure does not reach loginHandler and leaves the current player unchanged; only the
        // listener hears of it.
        if (listener != null) {
            listener.onFail(error);
        }
    }
}
