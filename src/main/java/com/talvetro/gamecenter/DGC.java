package com.talvetro.gamecenter;

import android.app.Activity;
import android.content.Context;

import com.talvetro.gamecenter.ads.AdManager;
import com.talvetro.gamecenter.background.ApiCallQueue;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.bean.ScoreEntry;
import com.talvetro.gamecenter.resource.Player;

import java.util.Date;
import java.util.List;

/**
 * The game centre's face to the game. Every call goes to the hub, DGCInternal. Methods that
 * ApiCallQueue replays by name must be public static and declared here.
 */
public class DGC {

    /** Sets the SDK up for the game's activity with the game's credentials. */
    public static void initialize(Activity activity, DGCSettings settings, Delegate delegate) {
        DGCInternal.getInstance().initialize(activity, settings, delegate);
    }

    /**
     * Shows the login dialog over the activity. The extra comes back in the listener's
     * onLoginSucceeded, with the game, the player's open id and the game session.
     */
    public static void showLoginView(Activity activity, String extra, LoginListener listener) {
        DGCInternal.getInstance().showLoginView(activity, extra, listener);
    }

    /** The logged-in player, or null. */
    public static Player getCurrentPlayer() {
        return DGCInternal.getInstance().getCurrentPlayer();
    }

    /** Fetches the ads of the slot adId and caches the current one; the callback hears how it went. */
    public static void preloadAd(Context context, String adId, PreloadADCallback callback) {
        AdManager.fetchPopupBannersWithCallback(context, adId, callback);
    }

    /** Shows the ad preloaded for the slot adId. */
    public static void showLocalAd(Context context, String adId) {
        AdManager.showLocalAd(adId, context, true);
    }

    /** Fetches the ads of the slot adId and shows the current one. */
    public static void showServerAd(Context context, String adId) {
        AdManager.fetchPopupBanners(context, adId);
    }

    /** Asks the player whether to leave the game, with an exit ad; the delegate hears a cancel. */
    public static void showExitDialog(Activity activity) {
        DGCInternal.getInstance().showExitDialog(activity);
    }

    // postMessage, updateUserInfo and the leaderboard fetches made before a player is logged in are
    // queued and replayed by name after the login (ApiCallQueue).

    public static void addFriend(String playerId, addFriendCallback callback) {
        DGCInternal.getInstance().addFriend(playerId, callback);
    }

    public static void getFriends(getFriendsCallback callback) {
        DGCInternal.getInstance().getFriends(callback);
    }

    public static void getFollowers(getFollowersCallback callback) {
        DGCInternal.getInstance().getFollowers(callback);
    }

    public static void getBilateral(getBilateralCallback callback) {
        DGCInternal.getInstance().getBilateral(callback);
    }

    public static void postMessage(String message, postMessageCallback callback) {
        if (!queued("postMessage", new Object[] {message, callback},
                new Class<?>[] {String.class, postMessageCallback.class})) {
            DGCInternal.getInstance().postMessage(message, callback);
        }
    }

    /** Changes the values given: a null text or date, or gender 0, leaves that one as it is. */
    public static void updateUserInfo(String nickname, int gender, Date birthday, String message,
            updateUserInfoCallback callback) {
        if (!queued("updateUserInfo", new Object[] {nickname, gender, birthday, message, callback},
                new Class<?>[] {String.class, int.class, Date.class, String.class, updateUserInfoCallback.class})) {
            DGCInternal.getInstance().updateUserInfo(nickname, gender, birthday, message, callback);
        }
    }

    /** The scores of the player and friends on the leaderboard of this identifier, best first. */
    public static void fetchFriendsLeaderboard(String identifier, fetchLeaderboardCallback callback) {
        if (!queued("fetchFriendsLeaderboard", new Object[] {identifier, callback},
                new Class<?>[] {String.class, fetchLeaderboardCallback.class})) {
            DGCInternal.getInstance().fetchLeaderboard("friends", identifier, callback);
        }
    }

    /** The scores of all players on the leaderboard of this identifier, best first. */
    public static void fetchGlobalLeaderboard(String identifier, fetchLeaderboardCallback callback) {
        if (!queued("fetchGlobalLeaderboard", new Object[] {identifier, callback},
                new Class<?>[] {String.class, fetchLeaderboardCallback.class})) {
            DGCInternal.getInstance().fetchLeaderboard("global", identifier, callback);
        }
    }

    private static boolean queued(String name, Object[] args, Class<?>[] types) {
        if (DGCInternal.getInstance().getCurrentPlayer() != null) {
            return false;
        }
        ApiCallQueue.getInstance().enqueueDGC(name, args, types);
        return true;
    }

    /** Posts the score to the leaderboard of this local identifier; kept offline until posted. */
    public static void postHighScore(String identifier, float score) {
        DGCInternal.getInstance().postHighScore(identifier, score);
    }

    /** Sends the progress (0 to 1) of the achievement of this local identifier; kept offline until sent. */
    public static void unlockAchievement(String identifier, float percentage) {
        DGCInternal.getInstance().unlockAchievement(identifier, percentage);
    }

    /** Told of the player's login and of the exit-game alert. */
    public interface Delegate {
        void onUserLoggedIn(Player player);

        void onUserLoggedIn();

        void onClickExitGameAlert(boolean exit);
    }

    public interface LoginListener {
        void onLoginSucceeded(String extra, String gameId, String openId, String token);

        void onLoginCanceled();
    }

    public interface PreloadADCallback {
        void onPreloadAdSuccess();

        void onPreloadAdFailed();
    }

    public interface addFriendCallback {
        void onFriendAdded();

        void onFailed(String message);
    }

    public interface getBilateralCallback {
        void onBilateralGot(PlayerList players);

        void onFailed(String message);
    }

    public interface getFollowersCallback {
        void onFollowersGot(PlayerList players);

        void onFailed(String message);
    }

    public interface getFriendsCallback {
        void onFriendsGot(PlayerList players);

        void onFailed(String message);
    }

    public interface fetchLeaderboardCallback {
        void onLeaderboardFetched(List<ScoreEntry> scores);

        void onFailed(String message);
    }

    public interface postMessageCallback {
        void onMessagePost();

        void onFailed(String message);
    }

    public interface updateUserInfoCallback {
        void onUserInfoUpdated();

        void onFailed(String message);
    }
}
