package com.talvetro.gamecenter.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.talvetro.gamecenter.background.AbstractDatabaseHelper;
import com.talvetro.gamecenter.bean.PushDownloadItem;
import com.talvetro.gamecenter.bean.ServiceConfig;
import com.talvetro.gamecenter.bean.StatisticsPromote;
import com.talvetro.gamecenter.bean.StatisticsPush;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.util.FileUtils;
import com.talvetro.lib.util.IntentUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SkynetDatabase {

    /**
     * Stays null until initHelper succeeds. Every method checks it and, while it is null, does
     * nothing or returns false or null.
     */
    public static SkynetDbHelper helper;

    private static final String TAG = "SQL";

    private static String DB_NAME = "skynet.db";
    private static final int DB_VERSION = 5;
    
    private static final String TABLE_CONFIG = "config";
    private static final String TABLE_GAMES_LOG = "games_log";

    private static final String COLUMN_PKG = "pkg";
    private static final String COLUMN_GAME_NAME = "game_name";
    private static final String COLUMN_LAST_OPEN_TIME = "last_open_time";
    /**
     * Built once at class load from DB_NAME, so assigning DB_NAME later does not move this path.
     */
    private static final String DB_PATH = SkynetService.SERVICE_DIR + DB_NAME;

    /**
     * 初始化helper
     */
    public static void initHelper(Context ctx) {
        // The helper is created only once, and only when storage is available. A call made while
        // storage is missing leaves helper null, so a later call can try again.
        if (null == helper && FileUtils.isStorageAvailable()) {
            // the database file is opened by path, so its folder must exist
            new File(SkynetService.SERVICE_DIR).mkdirs();
            helper = new SkynetDbHelper(DB_PATH);
        }
    }

    /**
     * 保存下载列表
     */
    public static void saveDownloadList(final List<PushDownloadItem> list, int kind) {
        // 清除旧纪录
        SQLiteDatabase db = null;
        // Each method gets the database, does its work and closes it in finally; failures while
        // closing are ignored.
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
                // This is in seconds, not milliseconds. task.expiredTime and the expired column of
                // rows written by this method are compared in seconds.
                long now = System.currentTimeMillis() / 1000L;
                // The sweep runs before the loop, so even an empty or null list still removes
                // expired rows. A null list then throws inside the try, and nothing is inserted.
                String sql = "delete from downloads where expired <" + now;
                db.execSQL(sql);

                // Unlike the insert methods there is no duplicate check here, so one package can
                // get several rows. These rows take the column defaults _status 1 and _size -1.
                for (PushDownloadItem task : list) {
                    // Tasks already past their expiry are skipped, so the sweep above cannot be
                    // undone by reinserting them.
                    if (task.expiredTime < now) {
                        continue;
                    }
                    String file_name = buildFileName(task.url, task.packageName + ".apk");
                    ContentValues value = new ContentValues();
                    value.put("_url", task.url);
                    DebugLog.logger.debug(TAG, "insert BASE_DIR: "
                            + SkynetService.AD_DIR);
                    value.put("_path", SkynetService.AD_DIR + file_name);
                    value.put("_pkg", task.packageName);
                    value.put("expired", task.expiredTime);
                    value.put("_type", 3);
                    value.put("_downloadtype", 0);
                    value.put("_adid", task.adId);

                    db.insert("downloads", null, value);
                    DebugLog.logger.warn(TAG, "insert package="
                            + task.packageName + " file " + file_name);
                }
            } catch (final Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (final Exception ex) {
                        // ignore
                    }
            }
        }
    }

    /**
     * 判断指定包是否存在状态为2或3的下载记录
     *
     * @param packageName 包名
     * @return true存在，false不存在
     */
    public static boolean isPackageDownloading(final String packageName) {
        if (helper == null) {
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Only _status 2 or 3 counts. A package whose only row still has the default _status 1
            // is not reported, and any failure also yields false.
            cursor = db.rawQuery(
                    "SELECT _id FROM downloads WHERE _pkg=? and  (_status = 3 or _status = 2)",
                    new String[]{String.valueOf(packageName)});
            int count = cursor.getCount();
            return (count > 0);
        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }
        return false;
    }

    /**
     * Inserts a download row for an ad with _status 1, stored under AD_DIR + adName + ".apk",
     * unless the package already has a row in _status 2 or 3.
     */
    public static void insertAdDownload(Ad ad, int type, int downloadType,
            String adId, String extras) {
        // 判断是否已经存在该应用
        if (isPackageDownloading(ad.packageName))
            return;

        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // A null adUrl throws here; the exception is logged and no row is inserted.
                cv.put("_url", ad.adUrl.trim());// 下载地址
                DebugLog.logger.debug(TAG, "apk----------->: "
                        + SkynetService.AD_DIR + ad.adName + ".apk");
                cv.put("_path", SkynetService.AD_DIR
                        + ad.adName + ".apk");
                cv.put("_pkg", ad.packageName);
                DebugLog.logger.debug(TAG, "_pkg:" + ad.packageName
                        + " ---------------------");
                cv.put("_status", 1);
                // 过期时间设为当前时间的两倍
                cv.put("expired", 2 * System.currentTimeMillis());
                cv.put("_type", type);
                cv.put("_downloadtype", downloadType);
                cv.put("_adid", adId);

                // When extras is null the column is left out and stays NULL.
                if (extras != null)
                    cv.put("_extras", extras);

                db.insert("downloads", null, cv);
                DebugLog.logger.warn(TAG, "insert package="
                        + ad.packageName + " position " + ad.position);
            } catch (final Exception e) {
                DebugLog.logger.warn(TAG, "inserDownloadLog fail", e);
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (final Exception ex) {
                    }
            }
        }
    }

    /**
     * Inserts a new download row with _status 1, unless the package already has a row in _status 2
     * or 3, or url is null.
     */
    private static void insertDownloadTask(String packageName, String url,
            String file_name, int type, int downloadType, String extras) {

        // 判断是否已经存在该应用
        if (isPackageDownloading(packageName))
            return;

        if (url == null) {
            return;
        }

        if (TextUtils.isEmpty(file_name)) {
            // With no file name, the last URL segment is used. ".apk" is always appended below, so
            // a URL ending in "/x.apk" gives a path ending in "x.apk.apk".
            file_name = url.substring(url.lastIndexOf("/") + 1);
        }

        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("_url", url.trim());// 下载地址
                cv.put("_path", SkynetService.AD_DIR + file_name
                        + ".apk");
                cv.put("_pkg", packageName);
                DebugLog.logger.debug(TAG, "_pkg:" + packageName
                        + " ---------------------");
                cv.put("_status", 1);
                // 过期时间设为当前时间的两倍
                cv.put("expired", 2 * System.currentTimeMillis());
                cv.put("_type", type);
                cv.put("_downloadtype", downloadType);
                cv.put("_extras", extras);

                db.insert("downloads", null, cv);

            } catch (final Exception e) {
                DebugLog.logger.warn(TAG, "inserDownloadLog fail", e);
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (final Exception ex) {
                    }
            }
        }
    }

    public static String buildFileName(final String url, final String def) {
        if (url == null)
            return def;
        final int i = url.lastIndexOf("/");
        String file_name = def;
        if (-1 != i) {
            // The one-argument encode uses the platform default charset.
            file_name = URLEncoder.encode(url.substring(i + 1));
        }
        return file_name;
    }

    public static void updateDownload(final long id,
            final ContentValues values) {
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
                // _id is the primary key, so at most one row changes. An unknown id changes
                // nothing and reports nothing.
                db.update("downloads", values, "_id=" + id, null);
            } catch (final Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (final Exception ex) {
                        // ignore
                    }
            }
        }
    }

    /**
     * Returns null when the helper is missing, when no row has this id, or when the query fails.
     */
    public static DownloadRecord getDownloadById(final long id) {
        if (helper == null) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM downloads WHERE _id=?",
                    new String[] { String.valueOf(id) });
            DownloadRecord record = null;
            if (cursor.moveToNext()) {
                record = readDownloadRecord(cursor);
            }
            return record;
        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            if (db != null)
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
        }
        return null;
    }

    public static DownloadRecord getDownloadByPackage(String packageName) {
        if (helper == null) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // String.valueOf turns a null name into the text "null", which matches only rows
            // stored with that literal package. With several rows for one package, the first row
            // SQLite returns is used; there is no ORDER BY.
            cursor = db.rawQuery("SELECT * FROM downloads WHERE _pkg=?",
                    new String[] { String.valueOf(packageName) });
            DownloadRecord record = null;
            if (cursor.moveToNext()) {
                record = readDownloadRecord(cursor);
            }
            return record;
        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            if (db != null)
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
        }
        return null;
    }

    public static DownloadRecord getCompletedDownloadById(long id) {
        if (helper == null) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db
                    .rawQuery(
                            "SELECT * FROM downloads WHERE _status=? and _id = ?",
                            new String[] {
                                    String.valueOf(3),
                                    String.valueOf(id) });
            DownloadRecord record = null;
            if (cursor.moveToNext()) {
                record = readDownloadRecord(cursor);
            }
            return record;
        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            if (db != null)
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
        }
        return null;
    }

    private static DownloadRecord readDownloadRecord(final Cursor cursor) {
        // Columns are looked up by name, so their order in createTables does not matter. Every
        // column read here must exist in the downloads table.
        if (helper == null) {
            return null;
        }
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String url = cursor.getString(cursor.getColumnIndex("_url"));
        final String path = cursor.getString(cursor.getColumnIndex("_path"));
        // _size is never written by this class, so rows created here read back the column default
        // -1.
        final long targetSize = cursor.getLong(cursor.getColumnIndex("_size"));
        final int status = cursor.getInt(cursor.getColumnIndex("_status"));
        final String packageName = cursor.getString(cursor
                .getColumnIndex("_pkg"));
        final int type = cursor.getInt(cursor.getColumnIndex("_type"));
        final int downloadType = cursor.getInt(cursor
                .getColumnIndex("_downloadtype"));
        final String adId = cursor.getString(cursor.getColumnIndex("_adid"));
        final String extras = cursor.getString(cursor
                .getColumnIndex("_extras"));
        DownloadRecord record = new DownloadRecord(id, url, path, targetSize,
                status, type, downloadType, adId, extras);
        record.setPackageName(packageName);

        return record;
    }

    private static DownloadRecord queryDownloadByPackage(String packageName) {
        if (helper == null) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery("select * from downloads where _pkg = ?",
                    new String[] { packageName });
            return readDownloadRecord(cursor);
        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception e) {
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception e) {
                }
            }
        }

        return null;
    }

    private static void insertConfig(ServiceConfig config) {
        if (helper != null) {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                values.put("allow_download", config.allowDownload);
                values.put("allow_gather", config.allowGather);
                values.put("allow_push", config.allowPush);
                values.put("allow_service", config.allowService);
                values.put("download_interval", config.downloadInterval);
                values.put("gather_interval", config.gatherInterval);
                values.put("gather_location", config.gatherLocation + "");
                values.put("gather_phonebook", config.gatherPhonebook + "");

                values.put("gather_phonebook_interval",
                        config.gatherPhonebookInterval);
                values.put("last_download_time", config.lastDownloadTime);
                values.put("last_gather_phonebook_time",
                        config.lastGatherPhonebookTime);
                values.put("last_gather_time", config.lastGatherTime);
                values.put("last_request_time", config.lastRequestTime);
                values.put("push_interval", config.pushInterval);
                values.put("last_push_timestamp", config.lastPushTimestamp);
                values.put("last_download_timestamp",
                        config.lastDownloadTimestamp);

                // 检查未打开游戏的开关
                values.put("allow_check_inactive_game",
                        config.allowCheckInactiveGame + "");

                db.insert(TABLE_CONFIG, null, values);
            } catch (Exception e) {
                DebugLog.logger.debug(TAG, e.toString());
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
            }
        }
    }

    /**
     * The config table is kept as one logical row. The probe only checks whether any row exists,
     * and the update below has no WHERE clause, so it overwrites every row.
     */
    static void saveConfig(ServiceConfig config) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
                // The distinct query with limit "1" only tests whether a row exists; the _id it
                // returns is not used.
                cursor = db.query(true, TABLE_CONFIG, new String[] { "_id" },
                        null, null, null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    DebugLog.logger.debug(TAG, "update config");
                    ContentValues values = new ContentValues();
                    values.put("allow_download", config.allowDownload);
                    values.put("allow_gather", config.allowGather);
                    values.put("allow_push", config.allowPush);
                    values.put("allow_service", config.allowService);
                    values.put("download_interval", config.downloadInterval);
                    values.put("gather_interval", config.gatherInterval);
                    // Booleans are stored as the text "true" or "false" and read back with
                    // Boolean.parseBoolean in loadConfig.
                    values.put("gather_location", config.gatherLocation + "");
                    values.put("gather_phonebook", config.gatherPhonebook + "");
                    values.put("gather_phonebook_interval",
                            config.gatherPhonebookInterval);
                    values.put("last_download_time", config.lastDownloadTime);
                    values.put("last_gather_phonebook_time",
                            config.lastGatherPhonebookTime);
                    values.put("last_gather_time", config.lastGatherTime);
                    values.put("last_request_time", config.lastRequestTime);
                    values.put("push_interval", config.pushInterval);
                    values.put("last_push_timestamp", config.lastPushTimestamp);
                    values.put("last_download_timestamp",
                            config.lastDownloadTimestamp);

                    // 检查未打开游戏的开关
                    values.put("allow_check_inactive_game",
                            config.allowCheckInactiveGame + "");

                    // last_login_user is not among these values, so an update here keeps the user
                    // set by updateLastLoginUser.
                    db.update(TABLE_CONFIG, values, null, null);
                } else {
                    DebugLog.logger.debug(TAG, "insert config");
                    // insertConfig gets and closes its own database handle from the helper while
                    // this method still holds one.
                    insertConfig(config);
                }
            } catch (Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                if (db != null)
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
            }
        }
    }

    private static void insertGameLog(String packageName, String gameName) {
        if (helper != null) {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                values.put(COLUMN_PKG, packageName);
                values.put(COLUMN_GAME_NAME, gameName);
                values.put(COLUMN_LAST_OPEN_TIME, System.currentTimeMillis());
                db.insert(TABLE_GAMES_LOG, null, values);
            } catch (Exception e) {
                DebugLog.logger.debug(TAG, e.toString());
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
            }
        }
    }

    /**
     * Removes every row for the package, whatever its status.
     */
    public static void deleteDownloadsByPackage(String packageName) {
        if (helper != null) {
            // 清除旧纪录
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();

                String sql = "delete from downloads where _pkg =?";
                db.execSQL(sql, new Object[] { String.valueOf(packageName) });
            } catch (final Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (final Exception ex) {
                        // ignore
                    }
            }
        }
    }

    /**
     * Applies to every row of the package; downloadType is concatenated into the SQL as an int.
     */
    public static void updateDownloadType(int downloadType, String packageName) {
        if (helper != null) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();

                String sql = "update downloads set _downloadtype = "
                        + downloadType + " where _pkg =?";
                db.execSQL(sql, new Object[] { String.valueOf(packageName) });
            } catch (final Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (final Exception ex) {
                        // ignore
                    }
            }
        }
    }

    public static void deleteDownload(long id) {
        if (helper != null) {
            // 清除旧纪录
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();

                String sql = "delete from downloads where _id =" + id;
                db.execSQL(sql);
            } catch (final Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (final Exception ex) {
                        // ignore
                    }
            }
        }
    }

    /**
     * Removes all games_log rows for the package.
     */
    static void deleteGameLog(String packageName) {
        if (helper != null) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                String sql = "delete from games_log where pkg=?";
                db.execSQL(sql, new Object[] { String.valueOf(packageName) });
            } catch (Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (db != null)
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
            }
        }
    }

    static void updateGameLog(String packageName, String gameName) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        DebugLog.logger.debug(TAG, "start updateGameLog");
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
                cursor = db.rawQuery("select * from games_log where pkg=?"
                        + " limit 1", new String[] { String.valueOf(packageName) });
                // If the package already has a row it is updated, otherwise a row is inserted. The
                // update touches every row with that package.
                if (cursor != null && cursor.getCount() > 0) {
                    DebugLog.logger.debug(TAG, "update game log");
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PKG, packageName);
                    values.put(COLUMN_GAME_NAME, gameName);
                    values.put(COLUMN_LAST_OPEN_TIME, System.currentTimeMillis());
                    db.update(TABLE_GAMES_LOG, values, COLUMN_PKG + "=?",
                            new String[] { String.valueOf(packageName) });
                } else {
                    DebugLog.logger.debug(TAG, "insert game log");
                    insertGameLog(packageName, gameName);
                }
            } catch (Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                if (db != null)
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
            }
        }
    }

    /**
     * Returns the first installed game, oldest last_open_time first, that has not been opened for
     * more than seven whole days. The result is a map with "pkgName" and "gameName". It returns
     * null when no game qualifies, on error, or when there is no helper.
     */
    static HashMap<String, String> findStaleInstalledGame(Context context) {
        // 获取数据库中的数据
        Cursor cursor = null;
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
                cursor = db.rawQuery(
                        "SELECT * FROM games_log order by last_open_time", null);
                long now = System.currentTimeMillis();
                while (cursor.moveToNext()) {
                    long lastOpenTime = cursor.getLong(cursor
                            .getColumnIndex(COLUMN_LAST_OPEN_TIME));
                    // Integer division floors to whole days: 7.9 days gives 7 and is skipped,
                    // while 8 days (691,200,000 ms) gives 8 and qualifies. last_open_time holds
                    // milliseconds, as written by updateGameLog and insertGameLog.
                    if ((now - lastOpenTime) / 86400000L > 7) {
                        String pkgName = cursor.getString(cursor
                                .getColumnIndex(COLUMN_PKG));
                        // Logged games that are no longer installed are passed over but stay in
                        // the table.
                        if (IntentUtils.isAppInstalled(context, pkgName)) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(
                                    "pkgName",
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_PKG)));
                            map.put(
                                    "gameName",
                                    cursor.getString(cursor
                                            .getColumnIndex(COLUMN_GAME_NAME)));
                            // Returning inside the try still runs the finally block, which closes
                            // the cursor and the database.
                            return map;
                        }
                    }
                }
            } catch (Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                if (db != null)
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
            }
        }
        return null;
    }
    
    /**
     * 设置当前登录用户
     * @param user
     */
    public static void updateLastLoginUser(String user) {
    	Cursor cursor = null;
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
            	db = helper.getWritableDatabase();
                cursor = db.query(true, TABLE_CONFIG,
                		new String[] { BaseColumns._ID }, null, null,
                        null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                	DebugLog.logger.debug(TAG, "update user");
                	// There is no WHERE clause, so every config row gets the user. String.valueOf
                	// stores a null user as the text "null".
                	db.execSQL("update " + TABLE_CONFIG
                			+ " set last_login_user= ?",
                			new Object[] { String.valueOf(user) });
                } else {
                	DebugLog.logger.debug(TAG, "updateLastLoginUser " + user + " but the table is empty");
                	// With no config row yet, this creates one that holds only the user. A later
                	// saveConfig then finds that row and fills the other columns by update.
                	db.execSQL("insert into " + TABLE_CONFIG + "(last_login_user) values(?)",
                			new String[] { user });
                }
            } catch (Exception e) {
            	DebugLog.logger.warn(TAG, "update user fail", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                if (db != null) {
                    try {
                    	db.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    
    /**
     * 获取上次登录的用户
     */
    private static String getLastLoginUser() {
    	String user = null;
    	Cursor cursor = null;
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
            	db = helper.getReadableDatabase();
                cursor = db.query(true, TABLE_CONFIG,
                		new String[] { BaseColumns._ID }, null, null,
                        null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                	cursor.moveToNext();
                	user = cursor.getString(cursor.getColumnIndexOrThrow("last_login_user"));
                }
            } catch (Exception e) {
            	DebugLog.logger.warn(TAG, "update user fail", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                if (db != null) {
                    try {
                    	db.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return user;
    }

    static ServiceConfig loadConfig() {
        ServiceConfig config = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        if (helper != null) {
            try {
                db = helper.getReadableDatabase();
                // Reads the row with the highest _id, so when several rows exist the newest insert
                // wins.
                cursor = db.query(true, TABLE_CONFIG, null, null, null, null,
                        null, "_id desc", "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    config = new ServiceConfig();
                    config.allowDownload = cursor.getString(cursor
                            .getColumnIndex("allow_download"));
                    config.allowGather = cursor.getString(cursor
                            .getColumnIndex("allow_gather"));
                    config.allowPush = cursor.getString(cursor
                            .getColumnIndex("allow_push"));
                    config.allowService = cursor.getString(cursor
                            .getColumnIndex("allow_service"));
                    config.downloadInterval = cursor.getInt(cursor
                            .getColumnIndex("download_interval"));
                    config.gatherInterval = cursor.getInt(cursor
                            .getColumnIndex("gather_interval"));
                    // parseBoolean gives false for null or for any text other than "true" (case
                    // ignored), so a missing value means off.
                    config.gatherLocation = Boolean.parseBoolean(cursor
                            .getString(cursor.getColumnIndex("gather_location")));
                    config.gatherPhonebook = Boolean.parseBoolean(cursor
                            .getString(cursor.getColumnIndex("gather_phonebook")));
                    config.gatherPhonebookInterval = cursor.getInt(cursor
                            .getColumnIndex("gather_phonebook_interval"));
                    config.lastDownloadTime = cursor.getLong(cursor
                            .getColumnIndex("last_download_time"));
                    config.lastGatherPhonebookTime = cursor.getLong(cursor
                            .getColumnIndex("last_gather_phonebook_time"));
                    config.lastGatherTime = cursor.getLong(cursor
                            .getColumnIndex("last_gather_time"));
                    config.lastRequestTime = cursor.getLong(cursor
                            .getColumnIndex("last_request_time"));
                    config.pushInterval = cursor.getInt(cursor
                            .getColumnIndex("push_interval"));
                    config.lastPushTimestamp = cursor.getLong(cursor
                            .getColumnIndex("last_push_timestamp"));
                    config.lastLoginUser = cursor.getString(cursor
                            .getColumnIndex("last_login_user"));
                    config.lastDownloadTimestamp = cursor.getLong(cursor
                            .getColumnIndex("last_download_timestamp"));
                    // 检查未打开游戏的开关
                    config.allowCheckInactiveGame = Boolean.parseBoolean(cursor
                            .getString(cursor
                                    .getColumnIndex("allow_check_inactive_game")));
                } else {
                    DebugLog.logger.info(TAG, "no data");
                }
            } catch (Exception e) {
                if (AppConfig.debugEnabled)
                    e.printStackTrace();
            } finally {
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                if (db != null)
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
            }
        }
        return config;
    }

    /**
     * Counts a cross-promote event keyed by aid, bid, cid, event type and package name. Returns
     * false when skipped or on error.
     */
    public static boolean savePromote(StatisticsPromote promote) {
        boolean result = true;
        int eventType = promote.eventType;

        // cid与pid为空时使用默认值
        if (promote.cid == null) {
            promote.cid = "DEFAULT";
        }
        if (promote.pid == null) {
            promote.pid = "";
        }
        DebugLog.logger.debug(TAG, "insertOrUpdatePromote:" + promote.toString());

        // Only eventType -1 is rejected; every other value, including 0, is stored.
        if (helper == null || eventType == -1) {
            DebugLog.logger.debug(TAG, "storeHelper is empty!");
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db
                    .rawQuery(
                            "SELECT count FROM statistics_cross_promote WHERE aid=? AND bid=? AND cid=?  AND event_type = ? AND packagename = ?",
                            new String[] { promote.aid, promote.bid,
                                    promote.cid, String.valueOf(eventType), promote.packageName});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                int count = cursor.getInt(cursor
                        .getColumnIndexOrThrow("count"));
                // This is a read-modify-write: the stored count is read and count + 1 is written
                // back. A matching row whose count is 0 or NULL is left unchanged.
                if (count > 0) {
                    db.execSQL(
                            "UPDATE statistics_cross_promote SET count = ? WHERE aid=? AND bid=? AND cid=? AND event_type = ? AND packagename = ? ",
                            new String[] { String.valueOf(count + 1),
                                    promote.aid, promote.bid, promote.cid, String.valueOf(eventType), promote.packageName });
                }
            } else {
                // A new row starts at count 1. time is the millisecond clock, which loadPromotes
                // divides down to seconds.
                db.execSQL(
                        "insert into statistics_cross_promote(aid,bid,cid,packagename,pid,event_type,count,time) values(?,?,?,?,?,?,?,?)",
                        new String[] { promote.aid, promote.bid, promote.cid, promote.packageName,
                                promote.pid, String.valueOf(eventType), "1",
                                String.valueOf(System.currentTimeMillis()) });
            }
        } catch (final Exception e) {
            result = false;
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }
        return result;
    }

    public static List<StatisticsPromote> loadPromotes(int eventType) {

        List<StatisticsPromote> list = null;

        // eventType must be positive. Otherwise null is returned rather than an empty list.
        if ((helper != null) && (eventType > 0)) {
            list = new ArrayList<StatisticsPromote>();
        } else {
            return null;
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            cursor = db
                    .rawQuery(
                            "SELECT * FROM statistics_cross_promote where event_type=?",
                            new String[] { String.valueOf(eventType) });
            while (cursor.moveToNext()) {
                StatisticsPromote promote = new StatisticsPromote();
                promote.aid = cursor.getString(cursor.getColumnIndex("aid"));
                promote.bid = cursor.getString(cursor.getColumnIndex("bid"));

                promote.cid = cursor.getString(cursor.getColumnIndex("cid"));
                if ("DEFAULT".equals(promote.cid)) {
                    promote.cid = null;
                }

                promote.gid = cursor.getString(cursor.getColumnIndex("gid"));
                promote.pid = cursor.getString(cursor.getColumnIndex("pid"));
                promote.eventType = cursor.getInt(cursor
                        .getColumnIndex("event_type"));
                promote.count = cursor.getInt(cursor.getColumnIndex("count"));
                // Stored in milliseconds, returned in seconds: 5,500 ms gives 5.
                promote.time = cursor.getLong(cursor.getColumnIndex("time"))
                        / 1000L;
                promote.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
                
                list.add(promote);
            }

        } catch (final Exception e) {
            // Errors are swallowed, so the caller gets whatever rows were read before the failure,
            // possibly an empty list.
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }

        return list;
    }

    /**
     * Counts an event per mid and event type: an existing row is incremented, otherwise one is
     * inserted. Returns false when nothing was attempted or an error occurred.
     */
    public static boolean savePush(StatisticsPush push) {

        boolean result = true;

        // A null push or a missing helper returns false without touching the table.
        if (helper == null || push == null) {
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db
                    .rawQuery(
                            "SELECT * FROM statistics_push WHERE mid = ? and event_type = ? ",
                            new String[] { push.mid,
                                    String.valueOf(push.eventType) });

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                db.execSQL(
                        "UPDATE statistics_push SET count = ? WHERE mid = ? and event_type = ? ",
                        new String[] {
                                String.valueOf(cursor.getInt(cursor
                                        .getColumnIndexOrThrow("count")) + 1),
                                push.mid, String.valueOf(push.eventType) });
            } else {
                // The first record for this mid and event type starts at count 1, with the
                // millisecond clock as time.
                db.execSQL(
                        "insert into statistics_push(mid,event_type,count,time) values(?,?,?,?)",
                        new String[] { push.mid,
                                String.valueOf(push.eventType), "1",
                                String.valueOf(System.currentTimeMillis()) });
            }
        } catch (final Exception e) {
            result = false;
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }
        return result;
    }

    public static List<StatisticsPush> loadPushes(int eventType) {

        List<StatisticsPush> list = null;

        if ((helper != null) && (eventType > 0)) {
            list = new ArrayList<StatisticsPush>();
        } else {
            return null;
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            cursor = db.rawQuery(
                    "SELECT * FROM statistics_push where event_type = ? ",
                    new String[] { String.valueOf(eventType) });
            while (cursor.moveToNext()) {
                StatisticsPush push = new StatisticsPush();
                push.mid = cursor.getString(cursor.getColumnIndex("mid"));
                push.eventType = cursor.getInt(cursor
                        .getColumnIndex("event_type"));
                push.count = cursor.getInt(cursor.getColumnIndex("count"));
                // Stored in milliseconds, returned in seconds.
                push.time = cursor.getLong(cursor.getColumnIndex("time"))
                        / 1000L;
                push.flag = 1;

                list.add(push);
            }

        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }

        return list;
    }

    public static void insertAppStatistics(String pkgName, String appName) {
        // packagename is NOT NULL in app_statistics, so a null name is dropped here. starttime is
        // the millisecond clock.
        if (helper == null || pkgName == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.execSQL(
                    "insert into app_statistics(packagename,label,starttime) values(?,?,?)",
                    new String[] { pkgName, appName,
                            Long.toString(System.currentTimeMillis()) });
        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }
    }

    public static void deletePushes(final List<StatisticsPush> list) {

        if (helper == null || list == null || list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            // Each delete runs on its own, without a transaction, so a failure midway leaves the
            // earlier deletes applied. Only the row of the push's event type is removed.
            for (StatisticsPush push : list) {
                db.execSQL(
                        "DELETE FROM statistics_push where mid = ? and event_type = ?",
                        new String[] { push.mid != null ? push.mid : "", String.valueOf(push.eventType) });
            }

        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }
    }

    public static void deletePromotes(final List<StatisticsPromote> list) {
        if (helper == null || list == null || list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Rows are matched on aid, bid, cid, event type and packagename, so only the row that
            // was posted is removed.
            for (StatisticsPromote promote : list) {
                db.execSQL(
                        "DELETE FROM statistics_cross_promote " +
                                " where aid=? AND bid=? AND cid=? AND event_type=? AND packagename=?",
                        new String[] { promote.aid, promote.bid,
                                promote.cid != null ? promote.cid : "DEFAULT", String.valueOf(promote.eventType), promote.packageName });
            }

        } catch (final Exception e) {
            if (AppConfig.debugEnabled)
                e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (final Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Holds one downloads row. packageName is set after construction through setPackageName, which
     * returns this for chaining.
     */
    public final static class DownloadRecord {
        public long id;
        public String url;
        public String path;
        public long targetSize;

        public int status;

        public String packageName;
        private int reserved;

        public int type;

        public int downloadType;
        public String adId;
        public String extras;

        public DownloadRecord(long dbId, String url, String path,
                long targetSize, int status, int type, int downloadType,
                String adId, String extras) {
            this.id = dbId;
            this.url = url;
            this.path = path;
            this.targetSize = targetSize;
            this.status = status;

            this.type = type;
            this.downloadType = downloadType;
            this.adId = adId;
            this.extras = extras;
        }

        public final DownloadRecord setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Only packageName and url carry over to the task.
         */
        private PushDownloadItem toTask() {
            PushDownloadItem task = new PushDownloadItem();
            task.packageName = packageName;
            task.url = url;
            return task;
        }

        @Override
        public final String toString() {
            return "[id=" + id + ", url=" + url + ", path=" + path
                    + ", targetSize=" + targetSize + ", status=" + status
                    + " type " + type + " downloadtype " + downloadType
                    + " adid " + adId + "]";
        }

        private String toShortString() {
            return "[id=" + id + ", path=" + path + "]";
        }
    }

    /**
     * Opens the database from an explicit file path under SkynetService.SERVICE_DIR, not the app's
     * private database directory. Creation and upgrade go through the shared static methods.
     */
    public final static class SkynetDbHelper extends AbstractDatabaseHelper {

        SkynetDbHelper(String path) {
            super(path, DB_VERSION);
        }

        @Override
        public final void onCreate(final SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db,
                final int oldVersion, final int newVersion) {
            upgradeTables(db, oldVersion, newVersion);
        }
    }

    /**
     * Uses the same schema and upgrade path, but opens the database by name through the platform
     * SQLiteOpenHelper, so the file lives in the app's own database directory.
     */
    public static final class SkynetOpenHelper extends SQLiteOpenHelper {

        private SkynetOpenHelper(final Context ctx) {
            super(ctx, DB_NAME, null, DB_VERSION);
        }

        @Override
        public final void onCreate(final SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db,
                final int oldVersion, final int newVersion) {
            upgradeTables(db, oldVersion, newVersion);
        }
    }

    /**
     * Because of IF NOT EXISTS, a repeated call leaves existing tables and their data untouched.
     * Both helpers create their schema through this method.
     */
    public static void createTables(SQLiteDatabase db) {
        // _size defaults to -1 and _status to 1, so rows inserted without those columns take these
        // values.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads("
                + "_id INTEGER PRIMARY KEY autoincrement,"
                + " _url TEXT NOT NULL," + " _path TEXT NOT NULL,"
                + " _size INTEGER DEFAULT -1,"
                + " _status INTEGER DEFAULT 1," + " _pkg TEXT NOT NULL,"
                + " _version TEXT ," + "expired INTEGER,_type INTEGER,_downloadtype INTEGER,_adid TEXT,_extras TEXT)");

        // last_open_time in games_log holds milliseconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GAMES_LOG
                + "(_id INTEGER PRIMARY KEY autoincrement, " + COLUMN_PKG
                + " TEXT NOT NULL, " + COLUMN_GAME_NAME + " TEXT , "
                + COLUMN_LAST_OPEN_TIME + " INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + " (_id integer primary key autoincrement, " +
                "allow_download TEXT, " +
                "allow_gather TEXT, " +
                "allow_push TEXT, " +
                "allow_service TEXT, " +
                "download_interval INTEGER, " +
                "gather_interval INTEGER, " +
                "gather_location TEXT," +
                "gather_phonebook TEXT," +
                "gather_phonebook_interval INTEGER," +
                "last_gather_phonebook_time INTEGER," +
                "last_download_time INTEGER," +
                "last_gather_time INTEGER," +
                "last_request_time INTEGER," +
                "push_interval INTEGER," +
                "last_login_user TEXT," +
                "last_push_timestamp INTEGER," +
                "last_download_timestamp INTEGER," +
                "allow_check_inactive_game TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS statistics_push(_id INTEGER PRIMARY KEY autoincrement," +
                " mid TEXT NOT NULL," +
                " t INTEGER ," +
                " count INTEGER ," +
                " event_type INTEGER," +
                "time INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS statistics_cross_promote(_id INTEGER PRIMARY KEY autoincrement," +
                " t INTEGER," +
                " aid TEXT," +
                "bid TEXT," +
                "cid TEXT," +
                " gid TEXT," +
                "pid TEXT," +
                "count INTEGER," +
                " event_type INTEGER," +
                "time INTEGER," +
                "packagename TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS app_statistics(_id INTEGER PRIMARY KEY autoincrement," +
                " packagename TEXT NOT NULL," +
                " label TEXT ," +
                " starttime INTEGER)");
    }

    /**
     * Any change of DB_VERSION reaches here and drops every table before recreating the schema.
     * Downloads, config, the games log and all pending statistics are lost, and only createTables
     * decides the resulting layout.
     */
    private static void upgradeTables(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        DebugLog.logger.warn(TAG,
                "Upgrading alarms database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS downloads");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAMES_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);

        db.execSQL("DROP TABLE IF EXISTS statistics_push");
        db.execSQL("DROP TABLE IF EXISTS statistics_cross_promote");
        db.execSQL("DROP TABLE IF EXISTS app_statistics");

        createTables(db);
    }
}
