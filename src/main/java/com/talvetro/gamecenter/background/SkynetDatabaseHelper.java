/*
 * SQLiteOpenHelper singleton for skynet.db at schema version 12, holding tokens, payments, high
 * scores, achievements, last login and checkpoints. On creation it builds the tables and copies
 * rows from the older dgc.db, offline.db and payment.db files. Each old file is then deleted,
 * whether or not its copy worked. An upgrade drops every table and runs creation again, so stored
 * rows are lost. The static getWritableDatabase2 and getReadableDatabase2 fetch the singleton and
 * open it.
 */
package com.talvetro.gamecenter.background;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.lib.util.ScoreFormatter;

public class SkynetDatabaseHelper extends SQLiteOpenHelper {
  private static final String TAG = "SQLiteHelper";

  /**
   * Created once by getInstance under the class lock and shared by all callers.
   */
  private static SkynetDatabaseHelper instance;
  /**
   * Set by getInstance; the static migrate methods use it to open and delete the old files, so
   * they rely on getInstance having run before onCreate.
   */
  private static Context appContext;
  private static final String DATABASE_NAME = "skynet.db";
  /**
   * Raising this makes the next open call onUpgrade, which drops and rebuilds all tables.
   */
  private static final int DATABASE_VERSION = 12;

  public static SkynetDatabaseHelper getInstance(Context context) {
    if (instance == null) {
      synchronized (SkynetDatabaseHelper.class) {
        if (instance == null) {
          // The application context is kept rather than the caller's, so a passed activity is not
          // held by a static field.
          appContext = context.getApplicationContext();
          instance = new SkynetDatabaseHelper(appContext);
        }
      }
    }

    return instance;
  }

  private SkynetDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  public static SQLiteDatabase getWritableDatabase2(Context context) {
    return SkynetDatabaseHelper.getInstance(context).getWritableDatabase();
  }

  public static SQLiteDatabase getReadableDatabase2(Context context) {
    return SkynetDatabaseHelper.getInstance(context).getReadableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    if (AppConfig.debugEnabled){
      Log.i(TAG, "creating " + DATABASE_NAME + " begin...");
    }
    db.execSQL("CREATE TABLE tokens(" +
        "access_token TEXT NOT NULL, " +
        "token_secret TEXT NOT NULL" +
        ")");
    
    db.execSQL("CREATE TABLE payment(order_id TEXT not null PRIMARY KEY, payment TEXT);");

    // Every column is TEXT, including score, which migration fills with formatted text.
    db.execSQL("CREATE TABLE highscore(user_id TEXT, nickname TEXT, identifier TEXT, score TEXT, isposted TEXT, date TEXT)");
    db.execSQL("CREATE TABLE achievement(user_id TEXT, identifier TEXT, percentage TEXT, isposted TEXT)");
    db.execSQL("CREATE TABLE last_login(user_id TEXT, nickname TEXT)");
    
    db.execSQL("CREATE TABLE checkpoints(user_id TEXT, id TEXT, name TEXT, desc TEXT,price TEXT," +
        "actions1_id TEXT,actions2_id TEXT,complete INTEGER)");
    
    if (AppConfig.debugEnabled){
      Log.i(TAG, "creating " + DATABASE_NAME + " end...");
    }
    
    // The migrations run after the tables exist. Each one catches its own exceptions, so a missing
    // or broken old file never stops creation.
    migrateTokens(db);
    migrateOfflineData(db);
    migratePayments(db);
  }
  
  private static void migrateTokens(SQLiteDatabase targetDb){
    SQLiteDatabase db = null;
    try{
      if (AppConfig.debugEnabled){
        Log.i(TAG, "copy dgc.db...");
      }
      // openOrCreateDatabase makes an empty dgc.db when none exists; the query then throws on the
      // missing tokens table, and the catch below absorbs it.
      db = appContext.openOrCreateDatabase("dgc.db", Context.MODE_PRIVATE, null);
      Cursor c = db.rawQuery("SELECT * FROM tokens", null); 
      
      if (c != null) {
        while (c.moveToNext()) {
          // String.valueOf turns a null column into the text "null", so the NOT NULL columns still
          // accept the row.
          targetDb.execSQL("INSERT INTO tokens VALUES(?, ?)", new Object[] {
              String.valueOf(c.getString(c.getColumnIndex("access_token"))),
              String.valueOf(c.getString(c.getColumnIndex("token_secret")))});
        }
        
        c.close();
      }
    }
    catch (Exception e){
      if (AppConfig.debugEnabled){
        e.printStackTrace();
      }
    }
    finally{
      if (db != null){
        db.close();
      }
      
      // Deletion sits in finally and so runs even after a failure part way through; rows not yet
      // copied are not tried again.
      appContext.deleteDatabase("dgc.db");
    }
  }
  
  /**
   * Copies last_login, then highscore, then achievement; an exception in one table skips those
   * after it, and offline.db is deleted regardless.
   */
  private static void migrateOfflineData(SQLiteDatabase targetDb){
    SQLiteDatabase db = null;
    try{
      db = appContext.openOrCreateDatabase("offline.db", Context.MODE_PRIVATE, null);

      {
        final Cursor cu = db.rawQuery("SELECT * FROM last_login", null);
        if (cu != null){
          // Only the first last_login row is copied, and only its user_id; nickname stays null.
          if (cu.moveToNext()){
            targetDb.execSQL("INSERT INTO last_login (user_id) VALUES (?)", new Object[] {
                String.valueOf(cu.getString(cu.getColumnIndex("user_id")))});
          }
          cu.close();
        }
      }
      
      {
        final Cursor cu = db.rawQuery("SELECT * FROM highscore", null);
        if (cu != null){
          while (cu.moveToNext()){
            final String userId = cu.getString(cu.getColumnIndex("user_id"));
            final String nickname = cu.getString(cu.getColumnIndex("nickname"));
            final String identifier = cu.getString(cu.getColumnIndex("identifier"));
            // Score is read as a float and rewritten through ScoreFormatter, so the target holds
            // the formatted text rather than the source value.
            final float score = cu.getFloat(cu.getColumnIndex("score"));
            final String isposted = cu.getString(cu.getColumnIndex("isposted"));
            final String date = cu.getString(cu.getColumnIndex("date"));

            // Each high score insert has its own catch, so one bad row is skipped and the rest
            // still copy, unlike the achievement and payment loops, where one error ends that
            // table's copy.
            try{
              targetDb.execSQL("INSERT INTO highscore VALUES(?, ?, ?, ?, ?, ?)", new Object[] {
                  String.valueOf(userId), String.valueOf(nickname), String.valueOf(identifier),
                  String.valueOf(ScoreFormatter.getInstance().format(score)), String.valueOf(isposted),
                  String.valueOf(date)});
            }
            catch (Exception e){
              // ignore
            }
          }
          
          cu.close();
        }
      }
      
      {
        final Cursor cu = db.rawQuery("SELECT * FROM achievement", null);
        if (cu != null){
          while (cu.moveToNext()){
            final String userId = cu.getString(cu.getColumnIndex("user_id"));
            final String identifier = cu.getString(cu.getColumnIndex("identifier"));
            final String percentage = cu.getString(cu.getColumnIndex("percentage"));
            final String isposted = cu.getString(cu.getColumnIndex("isposted"));
            
            targetDb.execSQL("INSERT INTO achievement VALUES(?, ?, ?, ?)", new Object[] {
                String.valueOf(userId), String.valueOf(identifier), String.valueOf(percentage),
                String.valueOf(isposted)});
          }
          
          cu.close();
        }
      }
    }
    catch (Exception e){
      if (AppConfig.debugEnabled){
        e.printStackTrace();
      }
    }
    finally{
      if (db != null){
        db.close();
      }
      
      appContext.deleteDatabase("offline.db");
    }
  }
  
  private static void migratePayments(SQLiteDatabase targetDb){
    SQLiteDatabase db = null;
    try{
      db = appContext.openOrCreateDatabase("payment.db", Context.MODE_PRIVATE, null);
      final Cursor cu = db.rawQuery("SELECT * FROM payment", null);
      if (cu != null){
        while (cu.moveToNext()){
          final String orderId = cu.getString(cu.getColumnIndex("order_id"));
          final String payment = cu.getString(cu.getColumnIndex("payment"));
          
          // A duplicate order_id violates the primary key; the exception ends the loop, and rows
          // inserted before it stay.
          targetDb.execSQL("INSERT INTO payment VALUES(?, ?)", new Object[] {
              String.valueOf(orderId), String.valueOf(payment)});
        }
        
        cu.close();
      }
    }
    catch (Exception e){
      if (AppConfig.debugEnabled){
        e.printStackTrace();
      }
    }
    finally{
      if (db != null){
        db.close();
      }
      
      appContext.deleteDatabase("payment.db");
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // oldVersion and newVersion are not read: going from 11 to 12 drops all six tables, and
    // onCreate then rebuilds them and retries the migrations from whatever old files still exist.
    db.execSQL("DROP TABLE IF EXISTS tokens");
    db.execSQL("DROP TABLE IF EXISTS payment");
    
    db.execSQL("DROP TABLE IF EXISTS highscore");
    db.execSQL("DROP TABLE IF EXISTS achievement");
    db.execSQL("DROP TABLE IF EXISTS last_login");
    db.execSQL("DROP TABLE IF EXISTS checkpoints");
    
    onCreate(db);
  }

}
