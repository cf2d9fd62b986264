package com.talvetro.lib.internal;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.ui.DebugLog;

/**
 * What the hub runs once a login has finished (onLoginSucceeded) and once the player's details
 * have been loaded again (onPlayerLoaded).
 */
public abstract class LoginHandlerBase {

    public LoginHandlerBase() {
    }

    public abstract void onLoginSucceeded(AccountResult result);

    public void onPlayerLoaded(Player player) {
        DebugLog.logger.d("LoginHandler", "player loaded: " + player.id);
    }
}
