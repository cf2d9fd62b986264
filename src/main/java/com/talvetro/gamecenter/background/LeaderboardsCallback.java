package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.bean.LeaderboardConfig;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.List;

/**
 * Stores the game's leaderboards into the session; on failure they stay unloaded and are fetched
 * again at the next login.
 */
final class LeaderboardsCallback implements Callback {

    private SessionManager sessionManager;

    LeaderboardsCallback(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result) {
        sessionManager.setLeaderboards((List<LeaderboardConfig>) result);
    }

    @Override
    public void onFail(AccountError error) {
        DebugLog.logger.d("DGCInternal", "leaderboards failed: " + error.code);
    }
}
