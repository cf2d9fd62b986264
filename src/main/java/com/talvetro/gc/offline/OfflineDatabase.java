/*
 * Keeps a local SQLite record of high scores, achievement progress and the last signed-in player,
 * encrypting user ids, identifiers, scores and percentages with the shared cipher before they are
 * stored or matched. Leaderboard and achievement definitions come from an XML file in the app data
 * directory, which is copied from the bundled asset of the same name on first use and parsed again
 * on every loadConfig call. New rows start with isposted 0. The upload methods gather pending rows
 * and send them to the server, and the mark methods then set isposted to 1 for what was sent. A
 * single shared instance wraps the shared database helper.
 */
package com.talvetro.gc.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talvetro.gamecenter.bean.AchievementEntry;
import com.talvetro.gamecenter.bean.AchievementInfo;
import com.talvetro.gamecenter.bean.LeaderboardConfig;
import com.talvetro.gamecenter.bean.ScoreEntry;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gamecenter.ui.LoadingPopup;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.SkynetDatabaseHelper;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.parser.ParserFactory;
import com.talvetro.lib.util.FileUtils;
import com.talvetro.lib.util.StringCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class OfflineDatabase {
    /**
     * Created lazily by getInstance and then reused.
     */
    private static OfflineDatabase instance;
    private static final String TAG = "OffLineDB";
    // values stored in the database are kept encrypted
    @SuppressWarnings("unused")
    private static StringCipher encoder = StringCipher.getInstance();
    /**
     * Name of the bundled asset, and also of the working copy written next to the files directory.
     */
    private static String configFileName = "skynet_offline_config.xml";
    /**
     * Context from the first getInstance call; loadConfig uses it to open the bundled asset.
     */
    private Context context;
    private SkynetDatabaseHelper dbHelper;
    /**
     * Path of the working config copy in the parent of getFilesDir, the app data directory, not
     * inside files itself.
     */
    private String configPath;

    private OfflineDatabase(Context context) {
        this.context = context;
        this.dbHelper = SkynetDatabaseHelper.getInstance(context);
        this.configPath = context.getFilesDir().getParent() + "/" + configFileName;

    }

    /**
     * The context from the first call is kept; ctx on later calls is ignored.
     */
    public static OfflineDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new OfflineDatabase(ctx);
        }
        return instance;
    }

    /**
     * Appends a row and never replaces one, so repeated submits to one leaderboard pile up as
     * separate pending rows, which getBestScores later reduces to one value. The date is today's
     * local date as yyyy-MM-dd, stored unencrypted. A null nickname is stored as SQL NULL, and
     * queryScoresForUser reads it back as null.
     */
    public final void insertHighScore(String userId, String nickname,
            String identify, float score) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(
                    "insert into highscore(user_id,nickname,identifier, score,isposted,date) values(?,?,?,?,0,?)",
                    new Object[] {
                            encoder.encrypt(userId),
                            nickname != null ? encoder.encrypt(nickname) : null,
                            encoder.encrypt(identify), encoder.encrypt(Float.toString(score)),
                            new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())) });
            // Without this mark, endTransaction rolls the insert back, which is what happens when
            // encryption or execSQL throws.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Forwards to queryScoresForUser with the first two arguments swapped.
     */
    private List<ScoreEntry> queryScores(SQLiteDatabase db, String userId, boolean unpostedOnly, String identifier, boolean queryAll) {
        return queryScoresForUser(userId, db, unpostedOnly, identifier, queryAll);
    }

    /**
     * With queryAll, every row of every user is returned unsorted and uncapped, and userId,
     * unpostedOnly and identifier are ignored. Otherwise unpostedOnly limits the result to rows not
     * yet posted. Only the queryAll select has a user_id column, so the player id is filled only
     * then.
     */
    private List<ScoreEntry> queryScoresForUser(String userId, SQLiteDatabase db, boolean unpostedOnly, String identifier, boolean queryAll) {
        List<ScoreEntry> data = new ArrayList<ScoreEntry>();
        Cursor cursor = null;
        try {
            if (queryAll) {
                cursor = db.rawQuery(
                        "select  identifier,nickname, score ,date,user_id from highscore",
                        null);
            } else if (unpostedOnly) {
                cursor = db.rawQuery(
                        "select identifier,nickname, score,date from highscore where user_id = ? and isposted = '0'" +" and identifier = ? ",
                        new String[] { encoder.encrypt(userId), encoder.encrypt(identifier) });
            } else if (!unpostedOnly) {
                cursor = db.rawQuery(
                        "select identifier,nickname, score ,date from highscore where user_id = ? " +" and identifier = ? ",
                        new String[] { encoder.encrypt(userId), encoder.encrypt(identifier) });
            }
            while (cursor != null && cursor.moveToNext()) {
                ScoreEntry entry = new ScoreEntry();
                LeaderboardConfig leaderboard = new LeaderboardConfig();
                Player player = new Player();
                // Identifier, nickname and score are decrypted. The date is read as stored, and in
                // the queryAll case player.id gets the stored user id, still encrypted.
                leaderboard.identifier = encoder.decrypt(cursor.getString(0));
                String nickname = cursor.getString(1);
                player.nickname = (nickname == null ? null : encoder.decrypt(nickname));
                if(queryAll){
                	player.id = cursor.getString(cursor.getColumnIndex("user_id"));
                }
                entry.player = player;
                entry.leaderboard = leaderboard;
                String score = cursor.getString(2);
                // If a score fails to decrypt or parse, the catch below runs and the rows read so
                // far are returned unsorted and uncapped.
                entry.score = Float.parseFloat(encoder.decrypt(score));
                entry.date = cursor.getString(cursor.getColumnIndex("date"));
                data.add(entry);
            }
            if(queryAll){
            	return data;
            }
            if(data.size()>0){
            	// The direction comes from the leaderboard's sort order, and the comparator
            	// reloads the config on every comparison.
            	Collections.sort(data,new ScoreComparator(this, identifier));
            }
            // When there are 25 or more rows, entries 0 to 23 are kept. For example, 30 rows leave
            // 24 and 25 rows leave 24, while 24 rows are kept as they are.
            if(data.size()>=25){
            	data = data.subList(0, 24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Returns every stored row for the user and leaderboard, posted or not, best first by the
     * leaderboard's sort order, with the cap applied in queryScoresForUser.
     */
    public final List<ScoreEntry> getHighScores(String userId, boolean isAuthed,
            String identifier) {
        return queryScoresForUser(userId,
                this.dbHelper.getReadableDatabase(), false, identifier, false);
    }

    /**
     * Reduces the user's unposted rows to one score per leaderboard identifier. With sort order 0
     * the largest score wins, otherwise the smallest. For example, pending 120, 300 and 90 give
     * 300 on an order-0 board and 90 on any other. Any failure returns null, which
     * uploadHighScores treats as nothing to send.
     */
    private HashMap<String, Float> getBestScores(String userId) {
        HashMap<String, Float> data = new HashMap<String, Float>();
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select identifier,nickname, score from highscore where user_id = ? and isposted = '0'",
                    new String[] { encoder.encrypt(userId) });
            while (cursor.moveToNext()) {
                String identify = encoder.decrypt(cursor.getString(0));
                String score = cursor.getString(2);
                float tmp = Float.parseFloat(encoder.decrypt(score));
                // getSortOrder parses the config file again for each row read.
                int order = getSortOrder(identify);
                if (data.containsKey(identify)) {
                    float cacheScore = data.get(identify);
                    // The first row for an identifier is stored as is, and later rows replace it
                    // only when they are better in this direction.
                    if (order == 0) {
                        if (cacheScore < tmp) {
                            data.put(identify, tmp);
                        }
                    } else {
                        if (cacheScore > tmp) {
                            data.put(identify, tmp);
                        }
                    }
                } else {
                    data.put(identify, tmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Marks every row for the user and leaderboard, not only the best one that was sent, so all
     * pending duplicates leave the upload set together. Exceptions are discarded, leaving the rows
     * pending for the next upload.
     */
    public final void markScorePosted(String userId, String identifier) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        try {
            database.execSQL(
                    "update highscore set isposted = '1' where user_id=? and identifier=?",
                    new Object[] { encoder.encrypt(userId), encoder.encrypt(identifier) });
        } catch (Exception e) {
        }
    }

    /**
     * Keeps at most one row per user and achievement. The delete and the insert share one
     * transaction, so a failed insert leaves the earlier row in place. The new row is pending
     * again, with isposted 0, even if the old one had been posted.
     */
    public final void saveAchievement(String playerId, String identifier, float percent) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from achievement where user_id=? and identifier=?",
                    new Object[]{encoder.encrypt(playerId), encoder.encrypt(identifier)});
            db.execSQL(
                    "insert into achievement(user_id,identifier, percentage,isposted) values(?,?,?,0)",
                    new Object[] { encoder.encrypt(playerId), encoder.encrypt(identifier),
                            encoder.encrypt(Float.toString(percent)) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Merges the configured achievement list with the user's pending progress. Matched rows come
     * first, carrying their percentage and the config's name, points, hidden flag and description.
     * Config entries with no pending row follow, with no percentage set. Returns null when the
     * config or its achievement list is missing.
     */
    private List<AchievementEntry> buildAchievements(
String userId, boolean isAuthed) {
        OfflineConfig config = loadConfig();
        if (config == null || config.achievements == null) {
            return null;
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<AchievementEntry> datalist = new ArrayList<AchievementEntry>();
        Cursor cursor = null;
        try {
            cursor = database
                    .rawQuery(
                            "select identifier, percentage from achievement where user_id = ? and isposted = '0' ",
                            new String[] { encoder.encrypt(userId) });
            // When there are no pending rows, the result is just the config entries in config
            // order.
            if (cursor != null && cursor.getCount() == 0) {
                List<AchievementInfo> achievementList = config
                        .getAchievements();
                int len = achievementList.size();
                for (int i = 0; i < len; i++) {
                    AchievementEntry entry = new AchievementEntry();
                    entry.achievement = achievementList.get(i);
                    datalist.add(entry);
                }
                return datalist;
            }
            // Example: config A, B, C with a pending row for B only gives B with its percent, then
            // A, then C.
            List<AchievementInfo> achievementList = config
                    .getAchievements();
            List<Integer> contains = new ArrayList<Integer>();
            while (cursor != null && cursor.moveToNext()) {
                AchievementEntry entry = new AchievementEntry();
                AchievementInfo achievement = new AchievementInfo();
                achievement.identifier = encoder
                        .decrypt(cursor.getString(0));
                entry.percentage = Float.parseFloat(encoder
                        .decrypt(cursor.getString(1)));
                for (int j = 0; j < achievementList.size(); j++) {
                    AchievementInfo tmp = achievementList.get(j);
                    // String.valueOf turns a null config identifier into the text null, so the
                    // comparison cannot throw.
                    if (String.valueOf(tmp.identifier).equals(achievement.identifier)) {
                        achievement.name = tmp.name;
                        achievement.points = tmp.points;
                        achievement.hidden = tmp.hidden;
                        achievement.description = tmp.description;
                        entry.achievement = achievement;
                        datalist.add(entry);
                        // Config indices matched here are skipped by the tail loop. A row whose
                        // identifier is not in the config is dropped.
                        contains.add(j);
                    }
                }
            }
            for (int i = 0; i < achievementList.size(); i++) {
                AchievementEntry entry = new AchievementEntry();
                if (!contains.contains(i)) {
                    entry.achievement = achievementList.get(i);
                    datalist.add(entry);
                }
            }
        } catch (Exception e) {
            // On failure the entries gathered so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datalist;
    }

    public final List<AchievementEntry> getAchievements(String userId) {
        return queryAchievements(userId, dbHelper.getReadableDatabase());
    }

    /**
     * Same merge as buildAchievements, but over every stored row of the user, posted or not.
     * Unlike buildAchievements, a failure here returns null instead of a partial list.
     */
    private List<AchievementEntry> queryAchievements(String userId, SQLiteDatabase database) {
        OfflineConfig config = loadConfig();
        if (config == null || config.achievements == null) {
            return null;
        } else {
            List<AchievementEntry> datalist = new ArrayList<AchievementEntry>();
            Cursor cursor = null;
            try {
                cursor = database
                        .rawQuery(
                                "select identifier, percentage from achievement where user_id = ?",
                                new String[] { encoder.encrypt(userId) });
                if (cursor != null && cursor.getCount() == 0) {
                    List<AchievementInfo> achievementList = config
                            .getAchievements();
                    int len = achievementList.size();
                    for (int i = 0; i < len; i++) {
                        AchievementEntry entry = new AchievementEntry();
                        entry.achievement = achievementList.get(i);
                        datalist.add(entry);
                    }
                    return datalist;
                }
                List<AchievementInfo> achievementList = config
                        .getAchievements();
                List<Integer> contains = new ArrayList<Integer>();
                while (cursor != null && cursor.moveToNext()) {
                    AchievementEntry entry = new AchievementEntry();
                    AchievementInfo achievement = new AchievementInfo();
                    achievement.identifier = encoder
                            .decrypt(cursor.getString(0));
                    entry.percentage = Float.parseFloat(encoder
                            .decrypt(cursor.getString(1)));
                    for (int j = 0; j < achievementList.size(); j++) {
                        AchievementInfo tmp = achievementList.get(j);
                        if (String.valueOf(tmp.identifier).equals(achievement.identifier)) {
                            achievement.name = tmp.name;
                            achievement.points = tmp.points;
                            achievement.hidden = tmp.hidden;
                            achievement.description = tmp.description;
                            entry.achievement = achievement;
                            datalist.add(entry);
                            contains.add(j);
                        }
                    }
                }
                for (int i = 0; i < achievementList.size(); i++) {
                    AchievementEntry entry = new AchievementEntry();
                    if (!contains.contains(i)) {
                        entry.achievement = achievementList.get(i);
                        datalist.add(entry);
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return datalist;
        }
    }

    private List<AchievementEntry> queryAchievementsFrom(String userId, SQLiteDatabase database) {
    	return queryAchievements(userId, database);
    }
    /**
     * Exceptions are discarded, leaving the row pending so the next uploadAchievements can pick it
     * up again.
     */
    public final void markAchievementPosted(String playerId, String identifier) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.execSQL(
                    "update achievement set isposted = '1' where user_id=? and identifier=?",
                    new Object[] { encoder.encrypt(playerId), encoder.encrypt(identifier) });
        } catch (Exception e) {
        }
    }

    /**
     * Returns new objects that copy only identifier, name, description and key from each
     * configured leaderboard, so sortOrder and any other field keep their defaults. Gives null
     * when the config or its leaderboard list is missing. The file is read and parsed twice per
     * call.
     */
    public final List<LeaderboardConfig> getLeaderboardConfigs() {
        OfflineConfig config = null;
        List<LeaderboardConfig> tmp = null;
        try {
            config = loadConfig();
            if (config == null || config.leaderboards == null) {
                return null;
            } else {
                tmp = new ArrayList<LeaderboardConfig>();
                List<LeaderboardConfig> leaderboards = loadConfig().getLeaderboards();
                for (int i = 0; i < leaderboards.size(); i++) {
                    LeaderboardConfig board = leaderboards.get(i);
                    LeaderboardConfig cache = new LeaderboardConfig();
                    cache.identifier = board.identifier;
                    cache.name = board.name;
                    cache.description = board.description;
                    cache.key = board.key;
                    tmp.add(cache);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * last_login holds at most one row, because it is cleared before each insert. The user id is
     * encrypted, but the nickname is stored trimmed in plain text, which matches getLastNickname
     * reading it back without decrypting. A null nickname throws in trim after the delete has
     * already run, which leaves the table empty.
     */
    public final void saveLastLogin(String playerIdentify, String nickname) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        try {
            database.execSQL("DELETE FROM last_login");
            database.execSQL(
                    "INSERT INTO last_login(user_id, nickname) values(?, ?)",
                    new Object[] { encoder.encrypt(playerIdentify),
                            nickname.trim() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getLastUserId() {
    	return queryLastUserId(dbHelper.getReadableDatabase());
    }
    /**
     * Returns the decrypted user id from the first last_login row. If the table is empty or the
     * query fails, it returns the literal default, and the upload methods then look up rows under
     * that value.
     */
    private static String queryLastUserId(SQLiteDatabase database){
    	String user_id = "default";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "SELECT user_id FROM last_login", null);
            // The loop returns on its first pass, so at most one row is read.
            while (cursor.moveToNext()) {
                String identify = cursor.getString(0);
                user_id = encoder.decrypt(identify);
                return user_id;
            }
        } catch (Exception e) {
            return user_id;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user_id;
    }
    private String queryLastUserIdFrom(SQLiteDatabase database){
    	return queryLastUserId(database);
    }

    /**
     * Returns the stored nickname as is, or null when the table is empty or the query throws an
     * SQLiteException; other exceptions propagate to the caller.
     */
    public final String getLastNickname() {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        String nickname = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT nickname FROM last_login", null);
            while (cursor.moveToNext()) {
                nickname = cursor.getString(0);
                return nickname;
            }
        } catch (SQLiteException e) {
            return nickname;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nickname;
    }

    /**
     * On first use this creates the working file and fills it from the bundled asset. After that
     * the copy is read and parsed on every call, so changes to the file are seen by the next call.
     * Any failure returns null, including a parse result that cannot be cast to OfflineConfig.
     */
    private OfflineConfig loadConfig() {
        OfflineConfig config = null;
        try {
            File configFile = new File(this.configPath);
            if (!configFile.exists()) {
                configFile.createNewFile();
                FileUtils.copy(this.context.getAssets().open(
                        configFileName), new FileOutputStream(configFile));
            }
            String data = FileUtils.readString(configFile);
            DebugLog.logger.d("OfflineDB", data);
            config = (OfflineConfig) ParserFactory.create(131, data).parse();
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    @SuppressWarnings("unused")
    private long getConfigVersion() {
        OfflineConfig config = loadConfig();
        return config != null ? config.version : 0L;
    }

    /**
     * Uses the current player, falling back to the last saved login. Only entries with nonzero
     * progress are sent; achievements and percents are parallel lists with matching indices. The
     * sent rows are marked posted once the server has them; with none pending nothing is sent.
     */
    final void uploadAchievements() {
        DGCInternal internal = DGCInternal.getInstance();
        Player curPlayer = internal.getCurrentPlayer();
        String user_id = null;
        if(curPlayer == null){
        	user_id = getLastUserId();
        }else{
        	user_id = curPlayer.id;
        }
        // The list mixes pending progress with plain config entries, and the nonzero test below
        // keeps the ones to send.
        List<AchievementEntry> data = buildAchievements(user_id,
                false);
        if (data == null || data.size() <= 0) {
            return;
        }
        List<String> achievements = new ArrayList<String>();
        List<Float> percents = new ArrayList<Float>();
        List<String> uploaded = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            AchievementEntry achievement = data.get(i);
            if (achievement.percentage != 0) {
                String identify = achievement.achievement.identifier;
                DebugLog.logger.d(TAG, "identify:"+identify);
                // The server id is what gets sent, while the local identifier is what is collected
                // for marking posted.
                String achievementId = internal.getAchievementId(identify);
                DebugLog.logger.d(TAG, "achievementId:"+achievementId);
                achievements.add(achievementId);
                percents.add(Float.valueOf(achievement.percentage));
                uploaded.add(identify);
            }
        }
        if (uploaded.isEmpty()) {
            return;
        }
        // user_id and the local identifiers are passed along so the same rows can be found again
        // by the same keys.
        AchievementEntry.submitProgress(achievements, percents, new AchievementsUploadCallback(this, user_id, uploaded));
    }

    /**
     * Sends the best pending score for each leaderboard in one POST. Leaderboard ids and scores go
     * as two JSON arrays whose indices line up, because both are filled in the same pass over the
     * keys. For example, best scores a 300 and b 12 become leaderboard_id [idA, idB] and score
     * [300, 12], in HashMap iteration order. A null or empty map sends nothing.
     */
    public final void uploadHighScores() {
        DGCInternal internal = DGCInternal.getInstance();
        Player curPlayer = internal.getCurrentPlayer();
        String user_id = null;
        if(curPlayer == null){
        	user_id = getLastUserId();
        }else{
        	user_id = curPlayer.id;
        }
        HashMap<String, Float> data = getBestScores(user_id);
        if (data != null && data.size() > 0) {
            Iterator<String> it = data.keySet().iterator();
            List<String> identifies = new ArrayList<String>();
            List<String> locals = new ArrayList<String>();
            List<Float> scores = new ArrayList<Float>();
            while (it.hasNext()) {
                String tmp = it.next();
                // locals keeps the local identifiers in send order so the callback can mark
                // exactly those leaderboards posted.
                locals.add(tmp);
                String identify = internal.getLeaderboardId(tmp);
                float score = data.get(tmp);
                identifies.add(identify);
                scores.add(Float.valueOf(score));
            }
            Map<String, Object> mParamsMap = new HashMap<String, Object>();
            String params = LoadingPopup.toJsonArray(identifies).toString();
            mParamsMap.put("leaderboard_id", params);
            String jsonscores = LoadingPopup.toJsonArray(scores).toString();
            mParamsMap.put("score",jsonscores);
            RequestManager.request("POST", "highscores/create",
            		mParamsMap, 4353, 7, new OfflineUploadCallback(this, locals));
        }
    }

    public final String getConfigPath() {
        return this.configPath;
    }

    private void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    /**
     * Searches the freshly parsed config for the first leaderboard whose identifier equals
     * identify. Returns null for a null identify, a missing or empty leaderboard list, or no
     * match.
     */
    public final String getLeaderboardKey(String identify) {
        if (identify == null) {
            return null;
        } else {
            OfflineConfig config = loadConfig();
            if (config != null && config.leaderboards != null
                    && config.leaderboards.size() != 0) {
                Iterator<LeaderboardConfig> it = config.leaderboards.iterator();
                while (it.hasNext()) {
                    LeaderboardConfig tmp = it.next();
                    if (identify.equals(tmp.identifier)) {
                        return tmp.key;
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Same search as getLeaderboardKey, returning sortOrder. The result is 0 for a null
     * identifier, a missing config or an unknown leaderboard. Both getBestScores and
     * ScoreComparator treat 0 as higher is better.
     */
    public final int getSortOrder(String identifier) {
        if (identifier == null) {
            return 0;
        } else {
            OfflineConfig config = loadConfig();
            if (config != null && config.leaderboards != null
                    && config.leaderboards.size() != 0) {
                Iterator<LeaderboardConfig> it = config.leaderboards.iterator();
                while (it.hasNext()) {
                    LeaderboardConfig tmp = it.next();
                    if (identifier.equals(tmp.identifier)) {
                        return tmp.sortOrder;
                    }
                }
                return 0;
            } else {
                return 0;
            }
        }
    }
}
