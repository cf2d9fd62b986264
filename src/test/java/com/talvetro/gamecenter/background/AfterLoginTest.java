/*
 * Robolectric tests cover what follows a login against a stub server: the handler chain that
 * stores settings, game data, exit ads and the offline config; local high scores and achievements
 * with their isposted flags and later upload by OfflineSync; the move of older databases into the
 * single Skynet database; social calls with callbacks; and the ApiCallQueue replaying calls made
 * before login. Singletons are reset before and after each test, and the queue is emptied, so no
 * state passes between tests. login() opens a stub session for a new account "ann" and waits for
 * the chain to fill in the player. rows() reads the local side and serverScore() the stub side, so
 * tests can await both.
 */
package com.talvetro.gamecenter.background;

import static com.talvetro.TestSupport.await;
import static com.talvetro.TestSupport.initGame;
import static com.talvetro.TestSupport.resetSingletons;
import static com.talvetro.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.gamecenter.bean.ScoreEntry;
import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.gc.offline.OfflineSync;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.util.StringCipher;
import com.talvetro.stub.GameCenterServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What runs after a login: the handler's chain, offline scores and achievements, social calls, the queue. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {
    private GameCenterServer server;
    private DGCInternal internal;
    private Context context;
    /**
     * Filled by the delegate as "player <nickname>" and by login failures with their error code.
     */
    private final List<String> told = new ArrayList<String>();
    /**
     * Kept so a test can remove the session from the stub to make calls fail, then put it back.
     */
    private GameCenterServer.Session session;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        server = startServer();
        context = initGame(new DGC.Delegate() {
            public void onUserLoggedIn(Player player) {
                told.add("player " + player.nickname);
            }

            public void onUserLoggedIn() {
            }

            public void onClickExitGameAlert(boolean exit) {
            }
        }).getApplicationContext();
        internal = DGCInternal.getInstance();
        // The queue is a singleton, so calls queued by earlier tests are cleared.
        ApiCallQueue.getInstance().pendingCalls.clear();
    }

    /** Logs ann in the way the login dialog does, then waits for the chain's session lists. */
    private Player login() throws Exception {
        session = server.openSession(server.createAccount("ann", "pw"));
        // The token must be set before loginWithCallback so the chain's requests are authorised.
        internal.setAccessToken(session.token);
        internal.loginWithCallback(new LibraryImpl.PlayerLoadListener() {
            public void onLoaded(AccountResult result) {
            }

            public void onFail(AccountError error) {
                told.add(error.code);
            }
        }, true, false);
        // Waits for the player's message as well, which the chain sets only later.
        await(() -> internal.isSessionLoaded() && internal.getCurrentPlayer().message != null);
        return internal.getCurrentPlayer();
    }

    private int rows(String table, String posted) {
        Cursor c = SkynetDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT * FROM " + table + " WHERE isposted = ?", new String[] {posted});
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private float serverScore(String board, String player) {
        java.util.Map<String, org.json.JSONObject> scores = server.social.scores.get(board);
        // Gives -1 when the board or player is missing, so awaits on an exact score cannot pass
        // early.
        return scores == null || !scores.containsKey(player) ? -1 : (float) scores.get(player).optDouble("score");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetSingletons();
    }

    private static List<Float> scores(List<ScoreEntry> entries) {
        List<Float> list = new ArrayList<Float>();
        for (ScoreEntry e : entries) {
            list.add(e.score);
        }
        return list;
    }

    @Test
    public void highScoresComeInTheLeaderboardsSortOrder() {
        OfflineDatabase db = OfflineDatabase.getInstance(context);
        for (float score : new float[] {10, 30, 20}) {
            // The same scores go to both boards; high_score comes back highest first and best_time
            // lowest first, as checked below.
            db.insertHighScore("p1", "ann", "high_score", score);
            db.insertHighScore("p1", "ann", "best_time", score);
        }
        // Another player's score, which the query for p1 must leave out.
        db.insertHighScore("p2", "bob", "high_score", 99);

        assertEquals("[30.0, 20.0, 10.0]", scores(db.getHighScores("p1", true, "high_score")).toString());
        assertEquals("[10.0, 20.0, 30.0]", scores(db.getHighScores("p1", true, "best_time")).toString());
        assertEquals("ann", db.getHighScores("p1", true, "high_score").get(0).player.nickname);
    }

    @Test
    public void theOldDatabasesAreMovedIntoSkynetDbAndDeleted() {
        // Builds three old database files: offline.db with cipher-encrypted ids, names and
        // percentages, payment.db and dgc.db.
        StringCipher cipher = StringCipher.getInstance();
        SQLiteDatabase old = context.openOrCreateDatabase("offline.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE last_login(user_id TEXT)");
        old.execSQL("INSERT INTO last_login VALUES(?)", new Object[] {cipher.encrypt("p1")});
        old.execSQL("CREATE TABLE highscore(user_id TEXT, nickname TEXT, identifier TEXT, score REAL, isposted TEXT, date TEXT)");
        old.execSQL("INSERT INTO highscore VALUES(?, ?, ?, 12.5, '0', '2020-01-01')",
                new Object[] {cipher.encrypt("p1"), cipher.encrypt("ann"), cipher.encrypt("high_score")});
        old.execSQL("CREATE TABLE achievement(user_id TEXT, identifier TEXT, percentage TEXT, isposted TEXT)");
        old.execSQL("INSERT INTO achievement VALUES(?, ?, ?, '0')",
                new Object[] {cipher.encrypt("p1"), cipher.encrypt("first_win"), cipher.encrypt("0.5")});
        old.close();
        old = context.openOrCreateDatabase("payment.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE payment(order_id TEXT, payment TEXT)");
        old.execSQL("INSERT INTO payment VALUES('o1', 'paid')");
        old.close();
        old = context.openOrCreateDatabase("dgc.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE tokens(access_token TEXT, token_secret TEXT)");
        old.execSQL("INSERT INTO tokens VALUES('t1', 's1')");
        old.close();

        // Getting the instance is the only step between writing the old files and the checks, so
        // it performs the move and the deletes.
        OfflineDatabase db = OfflineDatabase.getInstance(context);
        assertEquals("p1", db.getLastUserId());
        List<ScoreEntry> scores = db.getHighScores("p1", true, "high_score");
        assertEquals(1, scores.size());
        assertEquals(12.5f, scores.get(0).score, 0f);
        assertEquals(0.5f, db.getAchievements("p1").get(0).percentage, 0f);
        SQLiteDatabase skynet = SkynetDatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals("o1", single(skynet, "SELECT order_id FROM payment"));
        assertEquals("t1", single(skynet, "SELECT access_token FROM tokens"));
        for (String name : new String[] {"offline.db", "payment.db", "dgc.db"}) {
            assertFalse(name, context.getDatabasePath(name).exists());
        }
    }

    @Test
    public void loginRunsTheHandlersChain() throws Exception {
        server.social.integralType = 3;
        server.social.gameName = "Tanks";
        server.ads.exitAds.add(server.ads.ad("e1", "com.example.e1"));
        // Raises the stub's offline config to version 2, so the local copy can be told apart after
        // login.
        server.social.setOfflineConfig(server.social.offlineConfig.replace("version=\"1\"", "version=\"2\""));
        Player ann = login();

        // Chain steps finish asynchronously, so the test waits for every value they store: the
        // integral type, game name and two timestamps no longer -1.
        await(() -> internal.integralType == 3 && internal.getLong("key_post_config") != -1
                && "Tanks".equals(internal.getGame().name) && internal.getLong("lastest_exit_ads") != -1);
        // The welcome toast contains the nickname.
        assertTrue(ShadowToast.showedToast("ann，欢迎来到游戏中心"));
        assertEquals("player ann", told.get(0));
        assertEquals("ann", OfflineDatabase.getInstance(context).getLastNickname());
        assertEquals(ann.id, OfflineDatabase.getInstance(context).getLastUserId());
        // Identifiers map to the stub's ids L1 and A2 through the downloaded config.
        assertEquals("L1", internal.getLeaderboardId("high_score"));
        assertEquals("A2", internal.getAchievementId("collector"));
        String copy = com.talvetro.lib.util.FileUtils.readString(new File(OfflineDatabase.getInstance(context).getConfigPath()));
        assertTrue(copy.contains("version=\"2\""));
    }

    @Test
    public void scoresPostedThroughDgcAreMarkedAndFailedOnesUploadedLater() throws Exception {
        final Player ann = login();
        DGC.postHighScore("high_score", 30);
        // A successful post both reaches the stub and marks the local row as posted.
        await(() -> serverScore("L1", ann.id) == 30 && rows("highscore", "1") == 1);
        assertTrue(ShadowToast.showedToast("成绩上传成功"));

        // Removing the session makes the stub refuse the token, so both later posts fail.
        server.sessions.remove(session.token);
        final int toasts = ShadowToast.shownToastCount();
        DGC.postHighScore("high_score", 50);
        DGC.postHighScore("best_time", 12);
        // Each failed post shows its own toast, so two new toasts mark both as done.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("成绩上传失败") && ShadowToast.shownToastCount() >= toasts + 2);
        assertEquals(2, rows("highscore", "0"));
        assertEquals(30, serverScore("L1", ann.id), 0f);

        server.sessions.put(session.token, session);
        // With the session restored, OfflineSync uploads the two pending rows to L1 and L2 and
        // marks them.
        OfflineSync.start();
        await(() -> serverScore("L1", ann.id) == 50 && serverScore("L2", ann.id) == 12);
        await(() -> rows("highscore", "0") == 0);
    }

    @Test
    public void unlockedAchievementsAreMarkedAndAnUnlockGotBeforeGivesNoToast() throws Exception {
        final Player ann = login();
        DGC.unlockAchievement("first_win", 1f);
        await(() -> rows("achievement", "1") == 1);
        assertEquals(1f, server.social.progress.get(ann.id).get("A1"), 0f);
        assertTrue(ShadowToast.showedToast("成就解锁成功"));
        int toasts = ShadowToast.shownToastCount();

        // A repeated full unlock is refused by the stub, counted in refusals.
        DGC.unlockAchievement("first_win", 1f);
        await(() -> server.social.refusals.get() == 1); // refused as has_got_before before collector is sent
        DGC.unlockAchievement("collector", 0.5f);
        await(() -> server.social.progress.get(ann.id).containsKey("A2") && rows("achievement", "1") == 1);
        // the refused first_win stays pending, without a toast; collector (partial) is posted silently
        assertEquals(1, rows("achievement", "0"));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Saves a higher offline progress, which the sync uploads in place of the earlier 0.5.
        OfflineDatabase.getInstance(context).saveAchievement(ann.id, "collector", 0.8f); // kept offline
        OfflineSync.start();
        await(() -> server.social.progress.get(ann.id).get("A2") == 0.8f);
        await(() -> rows("achievement", "0") == 0); // the uploaded rows are marked posted
    }

    @Test
    public void socialCallsAnswerTheirCallbacks() throws Exception {
        final Player ann = login();
        final GameCenterServer.Account bob = server.createAccount("bob", "pw");
        final List<Object> got = new ArrayList<Object>();
        DGC.addFriend(bob.id, new DGC.addFriendCallback() {
            public void onFriendAdded() {
                got.add("added");
            }

            public void onFailed(String message) {
                got.add(message);
            }
        });
        await(() -> got.size() == 1);
        assertEquals("added", got.get(0));
        // The Player returned by login is the object updated, so its friend count rises to 1.
        assertEquals(1, ann.totalFriends);
        DGC.addFriend("nobody", new DGC.addFriendCallback() {
            public void onFriendAdded() {
            }

            public void onFailed(String message) {
                got.add(message);
            }
        });
        await(() -> got.size() == 2);
        // The failure message here is the id that was sent.
        assertEquals("nobody", got.get(1));

        // Bob following ann makes them a bilateral pair, so bob is the first name returned.
        server.social.follows.put(bob.id, Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<String, Boolean>()));
        server.social.follows.get(bob.id).add(ann.id);
        DGC.getBilateral(new DGC.getBilateralCallback() {
            public void onBilateralGot(PlayerList players) {
                got.add(players.get(0).nickname);
            }

            public void onFailed(String message) {
            }
        });
        DGC.postMessage("hello", new DGC.postMessageCallback() {
            public void onMessagePost() {
                got.add("posted");
            }

            public void onFailed(String message) {
            }
        });
        DGC.updateUserInfo("anna", 2, new Date(86400000L), null, new DGC.updateUserInfoCallback() {
            public void onUserInfoUpdated() {
                got.add("updated");
            }

            public void onFailed(String message) {
            }
        });
        // The three calls answer in any order, so the test waits for the count and checks
        // membership.
        await(() -> got.size() == 5);
        assertTrue(got.containsAll(java.util.Arrays.asList("bob", "posted", "updated")));
        assertEquals("hello", server.social.messages.get(0).optString("message"));
        assertEquals("anna", internal.getCurrentPlayer().nickname);
        // The birthday sent as 86400000 ms is kept exactly on the local player.
        assertEquals(86400000L, internal.getCurrentPlayer().birthday.getTime());
        assertEquals("anna", server.accounts.get(ann.id).nickname);
    }

    @Test
    public void callsBeforeLoginAreQueuedAndReplayedByName() throws Exception {
        final List<Object> got = new ArrayList<Object>();
        DGC.postMessage("early", new DGC.postMessageCallback() {
            public void onMessagePost() {
                got.add("posted");
            }

            public void onFailed(String message) {
                got.add(message);
            }
        });
        DGC.fetchGlobalLeaderboard("high_score", new DGC.fetchLeaderboardCallback() {
            public void onLeaderboardFetched(List<ScoreEntry> scores) {
                got.add(scores);
            }

            public void onFailed(String message) {
                got.add(message);
            }
        });
        // No queued call is named updateUserInfo, so dispatching that name leaves both calls
        // queued.
        ApiCallQueue.getInstance().dispatchMessage("updateUserInfo");
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(2, ApiCallQueue.getInstance().pendingCalls.size());

        final int[] settingsAsked = new int[1];
        // The settings request fails with 503 and is counted, so the test can tell when the chain
        // has tried it.
        server.route("GET", "game/settings", r -> {
            settingsAsked[0]++;
            throw new GameCenterServer.Fail(503, "unavailable", "settings down");
        });
        login();
        // The queued postMessage is replayed after login, whether or not settings fail.
        await(() -> got.size() == 1 && settingsAsked[0] == 1);
        assertEquals("posted", got.get(0));
        assertEquals("early", server.social.messages.get(0).optString("message"));
        // the failed settings sync leaves the leaderboard fetch queued
        assertEquals("fetchGlobalLeaderboard", ApiCallQueue.getInstance().pendingCalls.get(0).methodName);

        // Settings now succeed; rerunning SessionHelper replays the queued leaderboard fetch and
        // empties the queue.
        server.route("GET", "game/settings", r -> new org.json.JSONObject().put("toast_enabled", true));
        SessionHelper.start();
        await(() -> got.size() == 2);
        assertTrue(ApiCallQueue.getInstance().pendingCalls.isEmpty());
    }

    private static String single(SQLiteDatabase db, String sql) {
        // Returns the first column of the first row and fails if the query finds none.
        Cursor c = db.rawQuery(sql, null);
        try {
            assertTrue(c.moveToNext());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
