package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.bean.AchievementEntry;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDB;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.InstallItem;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.ResourceItem;
import com.talvetro.gamecenter.service.SkynetDatabase;
import com.talvetro.gamecenter.service.SkynetService;
import com.talvetro.gamecenter.ui.ToastRunnable;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.gc.offline.OfflineSync;
import com.talvetro.lib.http.HttpListener;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.LoginHandlerBase;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.util.StringCipher;
import com.talvetro.widget.dialog.base.Dismissible;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The SDK's hub: the game's settings, its activities, stored values, texts and images, the
 * main thread, and the account state. One instance, set up by DGC.initialize.
 */
public class DGCInternal implements HttpListener, RequestManager.RequestHandler,
        RequestManager.ResponseHandler {

    /** The strings data file in the assets. */
    static final String STRINGS_FILE = "dgc_strings.properties";
    /** The application meta-data that names the channel. */
    static final String CHANNEL_META_DATA = "DGC_CHANNEL";
    private static final String PREFERENCES = "dgc_preferences";

    private static DGCInternal instance;

    public static synchronized DGCInternal getInstance() {
        if (instance == null) {
            instance = new DGCInternal();
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DGC.Delegate delegate;

    private DGCSettings settings;
    private String channelId;
    private final Properties strings = new Properties();

    public void initialize(Activity activity, DGCSettings settings, DGC.Delegate delegate) {
        this.settings = settings;
        game = null;
        AppConfig.gameId = getGame().id;
        this.delegate = delegate;
        hostActivity = activity;
        topActivity = activity;
        context = activity.getApplicationContext();
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        channelId = readChannelId();
        strings.clear();
        try {
            InputStream in = context.getAssets().open(STRINGS_FILE);
            try {
                strings.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(STRINGS_FILE + " is missing from the assets", e);
        }
        accessToken = getStoredValue("access_token");
        checkUpdate();
    }

    private String readChannelId() {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(CHANNEL_META_DATA);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app key and secret the game gave; requests are signed with them. */
    public DGCSettings getSettings() {
        return settings;
    }

    public String getChannelId() {
        return channelId;
    }

    /** This installation's identifier, made once and kept. */
    public String getDeviceIdentifier() {
        String id = getStoredValue("device_identifier");
        if (id == null) {
            id = UUID.randomUUID().toString();
            putStoredValue("device_identifier", id);
        }
        return id;
    }

    public boolean isToastEnabled() {
        return settings.toastEnabled;
    }

    private Activity hostActivity;
    private Activity topActivity;
    private Context context;

    /** The game's activity, given to DGC.initialize. */
    public Activity getHostActivity() {
        return hostActivity;
    }

    /** The SDK's activity in front, or the game's; null when the process was restarted. */
    public Activity getTopActivity() {
        return topActivity;
    }

    public void setActivity(Activity activity) {
        topActivity = activity;
    }

    /** The application context. */
    public Context getContext() {
        return context;
    }

    /** Runs the task on the main thread: now when called there, else posted. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void makeToast(String message) {
        runOnUiThread(new ToastRunnable(this, message));
    }

    /** The text of the key in the strings data file, or null. */
    public String getString(String key) {
        return strings.getProperty(key);
    }

    /** The image of that name in the assets, or null when there is none. */
    public Drawable getDrawable(String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return new BitmapDrawable(context.getResources(), in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The text to show for a failed request. */
    public String getErrorMessage(AccountError error) {
        if (AccountError.CONNECTION_FAILED.equals(error.code)) {
            return getString("chat_conn_fail");
        }
        if (error.message != null && error.message.length() > 0) {
            return error.message;
        }
        return getString("chat_service_error");
    }

    private SharedPreferences preferences;

    /** The stored number, or -1 when none is stored. */
    public long getLong(String key) {
        return preferences.getLong(key, -1);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** The stored text, or null. */
    public String getStoredValue(String key) {
        return preferences.getString(key, null);
    }

    public void putStoredValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeStoredValue(String key) {
        preferences.edit().remove(key).apply();
    }

    /** The encoding of stored secrets. */
    public StringCipher getCipher() {
        return StringCipher.getInstance();
    }

    private String accessToken;
    private String accessSecret;
    private boolean authorized;
    private Player currentPlayer;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    /** Keeps the access token and secret for the next start. */
    public void saveAccessCredentials(String accessToken, String accessSecret) {
        putStoredValue("access_token", accessToken);
        putStoredValue("access_secret", accessSecret);
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /** The logged-in player, or null. */
    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(Player player) {
        currentPlayer = player;
    }

    /** The parser of account/show's answer, an AccountResult. */
    static final int PARSER_ACCOUNT = 203;

    /** The SDK's post-login work, run by account fetches that ask for it. */
    LoginHandlerBase loginHandler = new UserLoginHandler(this);

    /** Shows the login dialog over the activity, on the main thread; the result goes to the listener. */
    public void showLoginView(Activity activity, String extra, DGC.LoginListener listener) {
        loginExtra = extra;
        loginListener = listener;
        runOnUiThread(new ShowLoginRunnable(this, activity, extra, listener));
    }

    /** Whether the login dialog offers to change the account's name and password: a player is logged in. */
    public boolean canModifyAccount() {
        return currentPlayer != null;
    }

    /**
     * Fetches the account of the session in hand (GET account/show); its player becomes the current
     * one. With notify, the login handler then runs: after a login (onLoginSucceeded) or, with
     * reload, after the player was loaded again (onPlayerLoaded).
     */
    public void requestAccount(LibraryImpl.AccountListener listener, boolean notify,
            boolean reload) {
        loading = true;
        RequestManager.request("GET", "account/show", null, 4353, PARSER_ACCOUNT,
                new AccountRequestCallback(this, listener, notify, reload));
    }

    /** requestAccount for a PlayerLoadListener. */
    public void loginWithCallback(LibraryImpl.PlayerLoadListener listener, boolean notify,
            boolean reload) {
        requestAccount(new PlayerLoadListenerAdapter(listener), notify, reload);
    }

    /** Logs in again with the session saved by the last login. */
    public void loginDirectly(LibraryImpl.AccountListener listener) {
        setAccessToken(getStoredValue("access_token"));
        setAccessSecret(getStoredValue("access_secret"));
        setAuthorized(true);
        requestAccount(listener, true, false);
    }

    /** The game's achievements and leaderboards as the server lists them. */
    final SessionManager sessionManager = new SessionManager();
    /** Told once the session's lists are in: the offline scores and progress are uploaded then. */
    SessionManager.Listener sessionListener = new OfflineSync();
    /** The game's integral type (paymentintegral). */
    int integralType;
    Game game;

    /** The game; its id is the app key until game/info has answered. */
    public Game getGame() {
        if (game == null && settings != null) {
            game = new Game();
            game.id = settings.appKey;
        }
        return game;
    }

    /** Keeps the player as the last one logged in, in the download service's database. */
    void updateUser(String playerId) {
        SkynetDatabase.initHelper(context);
        SkynetDatabase.updateLastLoginUser(playerId);
    }

    /** After login: starts the order check when PaymentDB still holds orders of an earlier run. */
    public void processPending() {
        if (!PaymentDB.getInstance(context).getAllPayments().isEmpty()) {
            PaymentAPI.getInstance(context).startChecks();
        }
    }

    /** Whether the game's achievements and leaderboards have been fetched. */
    public boolean isSessionLoaded() {
        return sessionManager.isAchievementsLoaded() && sessionManager.isLeaderboardsLoaded();
    }

    /** The server id of the achievement of this local identifier, or null. */
    public String getAchievementId(String identifier) {
        return sessionManager.getAchievementId(identifier);
    }

    /** The server id of the leaderboard of this local identifier, or null. */
    public String getLeaderboardId(String identifier) {
        return sessionManager.getLeaderboardId(identifier);
    }

    /** Fetches the game's record (game/info). */
    void loadGameInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", getGame().id);
        RequestManager.request("GET", "game/info", params, 257, 23, new GameInfoCallback(this));
    }

    void loadPlayerInfo() {
        loginSilently(null);
    }

    /**
     * Loads the player's details again (player/info) as the current player; the login handler
     * hears onPlayerLoaded, then the listener, which may be null.
     */
    public void loginSilently(LibraryImpl.PlayerLoadListener listener) {
        RequestManager.request("GET", "player/info", null, 257, 22, new PlayerInfoCallback(this, listener));
    }

    /**
     * Keeps the score in the offline database, then posts it; a score that fails to post stays
     * pending there until OfflineSync uploads it.
     */
    public void postHighScore(String identifier, float score) {
        OfflineDatabase db = OfflineDatabase.getInstance(context);
        Player player = currentPlayer;
        db.insertHighScore(player != null ? player.id : db.getLastUserId(),
                player != null ? player.nickname : db.getLastNickname(), identifier, score);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("leaderboard_id", new JSONArray(Collections.singletonList(getLeaderboardId(identifier))).toString());
        params.put("score", new JSONArray(Collections.singletonList(score)).toString());
        RequestManager.request("POST", "highscores/create", params, 4353, 7, new HighScorePostCallback(this, identifier));
    }

    /**
     * Keeps the achievement's progress (0 to 1) in the offline database, then sends it; progress
     * that fails to send stays pending there until OfflineSync uploads it.
     */
    public void unlockAchievement(String identifier, float percentage) {
        OfflineDatabase db = OfflineDatabase.getInstance(context);
        db.saveAchievement(currentPlayer != null ? currentPlayer.id : db.getLastUserId(), identifier, percentage);
        AchievementEntry.submitProgress(Collections.singletonList(getAchievementId(identifier)),
                Collections.singletonList(percentage), new UnlockAchievementCallback(this, percentage, identifier));
    }

    public void addFriend(String playerId, DGC.addFriendCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("player_id", playerId);
        RequestManager.request("POST", "friends/add", params, 4353, -1, new AddFriendCallbackAdapter(this, callback));
    }

    public void getFriends(DGC.getFriendsCallback callback) {
        RequestManager.request("GET", "friends", null, 257, 20, new FriendsCallbackAdapter(this, callback));
    }

    public void getFollowers(DGC.getFollowersCallback callback) {
        RequestManager.request("GET", "followers", null, 257, 20, new FollowersCallbackAdapter(this, callback));
    }

    public void getBilateral(DGC.getBilateralCallback callback) {
        RequestManager.request("GET", "friends/bilateral", null, 257, 20, new BilateralCallbackAdapter(this, callback));
    }

    public void postMessage(String message, DGC.postMessageCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("message", message);
        RequestManager.request("POST", "messages/create", params, 4353, -1, new PostMessageCallbackAdapter(this, callback));
    }

    /** Sends only the values given: a null text or date, or gender 0, leaves that one as it is. */
    public void updateUserInfo(String nickname, int gender, Date birthday, String message,
            DGC.updateUserInfoCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (gender != 0) {
            params.put("gender", gender);
        }
        if (birthday != null) {
            params.put("birthdate", birthday.getTime() / 1000L);
        }
        if (message != null) {
            params.put("message", message);
        }
        RequestManager.request("POST", "account/update_info", params, 4353, -1,
                new UpdateUserInfoCallbackAdapter(this, params, nickname, gender, birthday, message, callback));
    }

    /** The scores of the leaderboard of this local identifier; scope "friends" or "global". */
    public void fetchLeaderboard(String scope, String identifier, DGC.fetchLeaderboardCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("identifier", identifier);
        RequestManager.request("GET", "highscores/" + scope, params, 257, 21, new LeaderboardCallbackAdapter(this, callback));
    }

    private String loginExtra;
    private DGC.LoginListener loginListener;

    /** The listener of the login under way, given to showLoginView or showInstallPrompt. */
    public DGC.LoginListener getLoginListener() {
        return loginListener;
    }

    /** The game's extra of the login under way; the listener gets it back. */
    public String getLoginChannel() {
        return loginExtra;
    }

    /**
     * Logs in through the companion app of the item: asks to install it, then downloads and
     * installs it; once installed, its login activity runs and the result goes to the listener.
     */
    public void showInstallPrompt(Activity activity, String extra, InstallItem item,
            DGC.LoginListener listener) {
        loginExtra = extra;
        loginListener = listener;
        activity.runOnUiThread(new InstallPromptRunnable(this, activity, item));
    }

    /** Downloads and installs the companion app, with a progress popup. */
    public void startSocialLogin(Activity activity, InstallItem item) {
        new PackageInstallTask(this, activity, item.url, false, activity, item).start();
    }

    /** The parser of the credentials a login answers with. */
    static final int PARSER_SOCIAL_LOGIN = 202;

    /**
     * Logs in with what the companion app returned (POST sns/app_login), then fetches the
     * session's account for the listener.
     */
    public static void sendRequest(HashMap<String, String> extras, LibraryImpl.AccountListener listener) {
        RequestManager.request("POST", "sns/app_login", extras, 4352, PARSER_SOCIAL_LOGIN, new AppLoginCallback(listener));
    }

    volatile boolean updateChecking;
    /** Set while requestAccount fetches the player's account (a login). */
    volatile boolean loading;

    /** Set while the update check that initialize starts waits for the server's answer. */
    public boolean isUpdateChecking() {
        return updateChecking;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Keeps whether the paid session may be played. */
    public void setSessionEnabled(String sessionId, boolean enabled) {
        putStoredValue("session_enabled_" + sessionId, String.valueOf(enabled));
    }

    /** Keeps whether the session's checkpoint was paid. */
    public void reportCheckpoint(String sessionId, String checkpoint, boolean paid) {
        putStoredValue("checkpoint_paid_" + sessionId + "_" + checkpoint, String.valueOf(paid));
    }

    /** Counts the ad's display on the server: kind 1 when its statistics are on, else 2. */
    public void reportPromote(String adId, int kind) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("aid", adId);
        params.put("type", kind);
        RequestManager.request("POST", "promotion/report", params, 0x101, -1, null);
    }

    /** The exit dialog, on the main thread, with an exit ad cached after login when there is one. */
    public void showExitDialog(Activity activity) {
        runOnUiThread(new ShowExitDialogRunnable(this, activity));
    }

    /** Where the update and resource downloads are saved. */
    public static final String UPDATE_DIR = SkynetService.SERVICE_DIR + "update/";

    /** Starts the download service; called after login. */
    public void startServices() {
        context.startService(new Intent(context, SkynetService.class));
    }

    /** The parser of game/update's answer: a ResourceItem, or null when there is no update. */
    static final int PARSER_UPDATE = 0x92;

    /**
     * Asks the server whether this version of the game has an update (GET game/update): one that
     * installs itself downloads at once, else the update dialog asks.
     */
    private void checkUpdate() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        updateChecking = true;
        RequestManager.request("GET", "game/update", params, 257, PARSER_UPDATE, new UpdateCheckCallback(this));
    }

    /** Asks to update the game: the update downloads with a progress popup, then installs. */
    public void showUpdateDialog(ResourceItem resource) {
        AlertDialog dialog = new AlertDialog.Builder(topActivity).setMessage(getString("UPDATE_TIP"))
                .setCancelable(false).create();
        Dismissible handle = new DialogDismissible(dialog);
        showPrompt(dialog, getString("UPDATE"), new UpdateClickListener(this, resource, handle),
                new FinishActivityClickListener(this, resource, handle));
    }

    /** Downloads the resource without a popup; it asks to install it when autoInstall is set. */
    public void downloadResource(ResourceItem resource) {
        new ResourceDownloadTask(this, topActivity, resource.url, false, resource).start();
    }

    /** Asks to install the downloaded file. */
    public void showInstallDialog(ResourceItem resource, String filePath) {
        AlertDialog dialog = new AlertDialog.Builder(topActivity).setMessage(getString("INSTALL_TIP"))
                .create();
        Dismissible handle = new DialogDismissible(dialog);
        showPrompt(dialog, getString("INSTALL"), new OpenFileClickListener(this, filePath, handle),
                new ActionClickListener(this, handle));
    }

    private void showPrompt(AlertDialog dialog, String okText, View.OnClickListener ok,
            View.OnClickListener cancel) {
        LinearLayout buttons = new LinearLayout(topActivity);
        Button okButton = new Button(topActivity);
        okButton.setText(okText);
        okButton.setOnClickListener(ok);
        buttons.addView(okButton);
        Button cancelButton = new Button(topActivity);
        cancelButton.setText(getString("CANCEL"));
        cancelButton.setOnClickListener(cancel);
        buttons.addView(cancelButton);
        dialog.setView(buttons);
        dialog.show();
    }
}
