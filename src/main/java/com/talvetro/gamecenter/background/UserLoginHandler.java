/*
 * Runs the work that follows a successful login, in a fixed order. It records the login offline
 * and updates the user. It notifies the delegate and fetches any missing achievements and
 * leaderboards. It loads game and player info, syncs products and posts the deferred-call
 * messages. It requests config when stale, starts offline sync, services and pending work, and
 * finally requests the integral info. onPlayerLoaded repeats the delegate notification with the
 * loaded player and restarts offline sync. Both paths require DGCInternal to already hold a game.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.ads.AdHelper;
import com.talvetro.gamecenter.ads.AdManager;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gc.offline.OfflineConfig;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.gc.offline.OfflineSync;
import com.talvetro.lib.internal.LoginHandlerBase;
import com.talvetro.lib.internal.RequestManager;

import java.util.HashMap;

final class UserLoginHandler extends LoginHandlerBase {
    /**
     * Package-private so ConfigCallbackAdapter and IntegralCallback can reach DGCInternal through
     * their owner.
     */
    final DGCInternal internal;
    
    UserLoginHandler(DGCInternal internal) {
        super();
        this.internal = internal;
    }
    
    @Override
    public void onLoginSucceeded(AccountResult data) {
        OfflineDatabase.getInstance(internal.getContext()).saveLastLogin(data.player.id, data.player.nickname);
        
        internal.updateUser(data.player.id);
        if (internal.delegate != null) {
            // Both delegate overloads are called, first with the player and then without.
            internal.delegate.onUserLoggedIn(data.player);
            internal.delegate.onUserLoggedIn();
        }
        
        SessionManager sessionManager = internal.sessionManager;
        // The session listener is attached before the achievement and leaderboard requests below
        // are issued.
        sessionManager.setListener(internal.sessionListener);
        
        // Each list is fetched only when the session manager does not have it yet, so a later
        // login with both loaded sends neither request.
        if (!sessionManager.isAchievementsLoaded()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("game_id", DGCInternal.getInstance().getGame().id);
            RequestManager.request("GET", "achievements", params, 257, 19, new AchievementsCallback(sessionManager));
        }
        if (!sessionManager.isLeaderboardsLoaded()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("game_id", DGCInternal.getInstance().getGame().id);
            RequestManager.request("GET", "leaderboards", params, 257, 10, new LeaderboardsCallback(sessionManager));
        }
        
        internal.loadGameInfo();
        internal.loadPlayerInfo();
        internal.makeToast(data.player.nickname + internal.getString("WELCOME_TO_ZONE"));
        AdManager.requestExitAds();
        
        PaymentAPI.getInstance(internal.getContext()).syncProductsInternal();
        
        ApiCallQueue instance = ApiCallQueue.getInstance();
        // The four names are posted as separate messages to the main-looper handler and are
        // handled there in posting order.
        instance.dispatchMessage("syncProducts");
        instance.dispatchMessage("getGameProperty");
        instance.dispatchMessage("postMessage");
        instance.dispatchMessage("updateUserInfo");
        
        long lastPostTime = internal.getLong("key_post_config");
        long now = System.currentTimeMillis();
        long diff = now - lastPostTime;
        // A stored -1 counts as never requested. The window is 1000*60*60*24*7 = 604,800,000 ms,
        // which fits in int. A last request 8 days ago gives diff 691,200,000 and requests config
        // again; 3 days ago gives 259,200,000 and skips it.
        if (lastPostTime == -1 || diff >= (1000 * 60 * 60 * 24 * 7)) {
            DebugLog.logger.debug("DGCInternal", "start get config");
            OfflineConfig.request(data.session.token, new ConfigCallbackAdapter(this));
        }
        
        OfflineSync.start();
        internal.startServices();
        // Pending work is processed only after offline sync and services have started.
        internal.processPending();
        
        SessionHelper.start();
        AdHelper.cleanOldDownloads();
        
        //请求获取积分账户信息
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", internal.getGame().id);
        params.put("channel_id", internal.getChannelId());
        RequestManager.request("GET", "paymentintegral", params, 257, 208, new IntegralCallback(this));
    }
    
    @Override
    public void onPlayerLoaded(Player player) {
        // The base class handles the loaded player before the delegate is notified.
        super.onPlayerLoaded(player);
        if (internal.delegate != null) {
            internal.delegate.onUserLoggedIn(internal.getCurrentPlayer());
            internal.delegate.onUserLoggedIn();
        }
        
        OfflineSync.start();
    }
    
}
