package com.talvetro.gamecenter.background;

/**
 * Starts the session's settings sync once a player is logged in; SyncSettingsListener then replays
 * the leaderboard fetches queued before it.
 */
final class SessionHelper {

    private SessionHelper() {
    }

    static void start() {
        DGCInternal internal = DGCInternal.getInstance();
        new SettingsSync(internal, new SyncSettingsListener(internal)).start();
    }
}
