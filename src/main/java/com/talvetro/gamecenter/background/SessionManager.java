package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.bean.AchievementInfo;
import com.talvetro.gamecenter.bean.LeaderboardConfig;

import java.util.List;

/**
 * The game's achievements and leaderboards as the server lists them, fetched once after login. It
 * maps the game's local identifiers to the server's ids; the listener hears when both lists are in.
 */
public final class SessionManager {

    /** Told once both lists have been loaded. */
    public interface Listener {
        void onSessionLoaded();
    }

    private Listener listener;
    private List<AchievementInfo> achievements;
    private List<LeaderboardConfig> leaderboards;

    final void setListener(Listener listener) {
        this.listener = listener;
    }

    final boolean isAchievementsLoaded() {
        return achievements != null;
    }

    final boolean isLeaderboardsLoaded() {
        return leaderboards != null;
    }

    final void setAchievements(List<AchievementInfo> achievements) {
        this.achievements = achievements;
        notifyLoaded();
    }

    final void setLeaderboards(List<LeaderboardConfig> leaderboards) {
        this.leaderboards = leaderboards;
        notifyLoaded();
    }

    private void notifyLoaded() {
        if (listener != null && isAchievementsLoaded() && isLeaderboardsLoaded()) {
            listener.onSessionLoaded();
        }
    }

    /** The server id of the achievement with this local identifier, or null when unknown. */
    final String getAchievementId(String identifier) {
        if (achievements != null) {
            for (AchievementInfo info : achievements) {
                if (info.identifier != null && info.identifier.equals(identifier)) {
                    return info.id;
                }
            }
        }
        return null;
    }

    /** The server id of the leaderboard with this local identifier, or null when unknown. */
    final String getLeaderboardId(String identifier) {
        if (leaderboards != null) {
            for (LeaderboardConfig config : leaderboards) {
                if (config.identifier != null && config.identifier.equals(identifier)) {
                    return config.id;
                }
            }
        }
        return null;
    }
}
