/*
 * Settings sync listener that logs a failure code. On completion and on success it dispatches
 * fetchFriendsLeaderboard and then fetchGlobalLeaderboard to ApiCallQueue.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.ui.DebugLog;

final class SyncSettingsListener extends SettingsSync.Listener {
  private DGCInternal gameCenter;
  
  SyncSettingsListener(DGCInternal gameCenter){
  }

  @Override
  public final void onSyncFailed(int error) {
    DebugLog.logger.debug("DGCInternal", "Sync settings failed, code: " + error);
  }

  @Override
  public final void onSyncCompleted() {
    DebugLog.logger.info("DGCInternal", "Sync settings completed.");
    
    ApiCallQueue.getInstance().dispatchMessage("fetchFriendsLeaderboard");
    ApiCallQueue.getInstance().dispatchMessage("fetchGlobalLeaderboard");
  }
  
  @Override
  public final void onSyncSucceeded() {
    DebugLog.logger.info("DGCInternal", "Sync settings onSyncSucceeded.");
    
    // If a sync reports both completed and succeeded, each leaderboard fetch is dispatched twice.
    ApiCallQueue.getInstance().dispatchMessage("fetchFriendsLeaderboard");
    ApiCallQueue.getInstance().dispatchMessage("fetchGlobalLeaderboard");
  }

}
