package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.bean.AchievementInfo;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.List;

/**
 * Stores the game's achievements into the session; on failure they stay unloaded and are fetched
 * again at the next login.
 */
final class AchievementsCallback implements Callback {

    private SessionManager sessionManager;

    AchievementsCallback(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result) {
        sessionManager.setAchievements((List<AchievementInfo>) result);
    }

    @Override
    public void onFail(AccountError error) {
        DebugLog.logger.d("DGCInternal", "achievements failed: " + error.code);
    }
}
