/*
 * Adapts the internal Callback of one leaderboard fetch to the public
 * DGC.fetchLeaderboardCallback: a success result is cast to a list of ScoreEntry and passed on,
 * and a failure's AccountError is first turned into a message by DGCInternal.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.bean.ScoreEntry;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.List;

final class LeaderboardCallbackAdapter implements Callback {

    private final DGC.fetchLeaderboardCallback callback;
    private DGCInternal internal;

    LeaderboardCallbackAdapter(DGCInternal internal, DGC.fetchLeaderboardCallback callback) {
        this.internal = internal;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result) {
        callback.onLeaderboardFetched((List<ScoreEntry>) result);
    }

    @Override
    public void onFail(AccountError error) {
        // The caller gets only the message text, never the AccountError itself.
        callback.onFailed(internal.getErrorMessage(error));
    }
}
