package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * game/info's answer becomes the game, and its id the one the ads are sent with.
 */
final class GameInfoCallback implements Callback {

    private DGCInternal internal;

    GameInfoCallback(DGCInternal internal) {
        this.internal = internal;
    }

    @Override
    public void onSuccess(Object result) {
        internal.game = (Game) result;
        AppConfig.gameId = internal.game.id;
    }

    @Override
    public void onFail(AccountError error) {
        DebugLog.logger.d("DGCInternal", "game info failed: " + error);
    }
}
