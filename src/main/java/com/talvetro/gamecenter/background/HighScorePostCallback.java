/*
 * Callback for a leaderboard score post. On success it marks the score as posted for the current
 * player in the offline database, shows a success toast and starts a silent login. On failure it
 * shows the failure text plus the error message, but only when toasts are enabled.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class HighScorePostCallback implements Callback
{
  private final String leaderboardId;
  private DGCInternal gameCenter;

  HighScorePostCallback(DGCInternal gameCenter, String leaderboardId){
    this.gameCenter = gameCenter;
    this.leaderboardId = leaderboardId;
  }
  
  @Override
  public final void onSuccess(Object obj)
  {
    // With no current player, nothing is marked and the score stays unposted in the offline
    // database.
    if (DGC.getCurrentPlayer() != null) {
      OfflineDatabase.getInstance(gameCenter.getContext()).markScorePosted(DGC.getCurrentPlayer().id, leaderboardId);
    }
    DebugLog.logger.debug("DGCInternal", "HighScore post suc------------robin test");
    gameCenter.makeToast(gameCenter.getString("UPDATE_SCORE_SUC"));
    gameCenter.loginSilently(null);
  }

  @Override
  public final void onFail(AccountError error)
  {
    if (gameCenter.isToastEnabled())
    {
      gameCenter.makeToast(gameCenter.getString("UPDATE_SCORE_FAIL_PRE") + ", " + gameCenter.getErrorMessage(error));
    }
  }
}
