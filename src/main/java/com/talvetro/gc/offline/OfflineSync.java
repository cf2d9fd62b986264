package com.talvetro.gc.offline;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.SessionManager;

/**
 * Uploads the scores and achievement progress kept offline. The local identifiers map to server
 * ids only once the session's lists are in, so until then start() waits for onSessionLoaded.
 */
public final class OfflineSync implements SessionManager.Listener {

    public static void start() {
        DGCInternal internal = DGCInternal.getInstance();
        if (!internal.isSessionLoaded()) {
            return;
        }
        OfflineDatabase db = OfflineDatabase.getInstance(internal.getContext());
        db.uploadHighScores();
        db.uploadAchievements();
    }

    @Override
    public void onSessionLoaded() {
        start();
    }
}
