package com.talvetro.gamecenter.background;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens a database either through an {@link SQLiteOpenHelper} or directly from a file path
 * with a version, and caches the database it opened itself.
 */
public abstract class AbstractDatabaseHelper
{  
  private static final String TAG = AbstractDatabaseHelper.class.getSimpleName();
  
  private SQLiteOpenHelper helper;
  private String databasePath;
  private int version;

  /**
   * Database opened by this class in path mode. It is unused while a helper is set.
   */
  private SQLiteDatabase database;

  /**
   * Create a helper object to create, open, and/or manage a database.
   * The database is not actually created or opened until one of
   * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
   * @param helper an implementation of {@link SQLiteOpenHelper},
   * used for readable/writable SQLiteDatabase. 
   */
  private AbstractDatabaseHelper(SQLiteOpenHelper helper){
    this.database = null;
    this.helper = helper;
  }

  /**
   * Create a helper object to create, open, and/or manage a database.
   * The database is not actually created or opened until one of
   * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
   *
   * @param databasePath path of the database file
   * @param version the version of the database this represents.
   *        Must be 1 or higher.
   */
  protected AbstractDatabaseHelper(String databasePath, int version){
    this.database = null;
    this.helper = null;
    
    if (version < 1)
      throw new IllegalArgumentException("Version must be >= 1, was " + version);
    
    this.databasePath = databasePath;
    this.version = version;
  }
  
  /**
   * The helper is left as it is. While it is set, the getters still delegate to it.
   */
  private void reconfigure(String databasePath, int version){
    if (version < 1)
      throw new IllegalArgumentException("Version must be >= 1, was " + version);
    
    this.databasePath = databasePath;
    this.version = version;
    
    // Closing after the change makes the next getter reopen at the new path instead of returning
    // the old cached handle.
    closeDatabase();
  }
  
  private void setHelper(SQLiteOpenHelper helper){
    this.helper = helper;
    
    // closeDatabase also closes the helper that was just set.
    closeDatabase();
  }

  public abstract void onCreate(SQLiteDatabase db);

  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
  
  /**
   * Create and/or open a database that will be used for reading and writing. 
   * <p>Once opened successfully, the database is cached, so you can
   * call this method every time you need to write to the database.
   *
   * @return a read/write database object
   * @exception SQLiteException if the database cannot be opened for writing
   * @see #getReadableDatabase
   */
  public synchronized SQLiteDatabase getWritableDatabase(){
    // With a helper set, the cache and the version field here are bypassed.
    if (helper != null)
      return helper.getWritableDatabase();
    
    // A cached read-only handle is not reused for writing. The file is reopened, and the new
    // handle replaces it below.
    if (database != null && database.isOpen() && !database.isReadOnly())
      return database;

    SQLiteDatabase db = null;
    boolean success = false;
    try{
      db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

      int version = db.getVersion();
      if (version != this.version) {
        // The stored version is set inside a transaction, so a failure leaves the old version in
        // place.
        db.beginTransaction();

        try{
          if (version == 0)
            onCreate(db);
          else
            onUpgrade(db, version, this.version);
          
          db.setVersion(this.version);
          db.setTransactionSuccessful();
        }
        finally{
          db.endTransaction();
        }
      }
      
      success = true;
      
      return db;
    }
    finally{
      // On success the new handle replaces the cached one. On failure the half-opened handle is
      // closed and the cache is kept.
      if (success){
        // the newly opened database replaces the cached one
        if (database != null){
          try{
            database.close();
          }
          catch (Exception e){
            // ignore
          }
        }
        
        database = db;
      }
      else if (db != null){
        db.close();
      }
    }
  }

  /**
   * Create and/or open a database.  This will be the same object returned by
   * {@link #getWritableDatabase} unless some problem, such as a full disk,
   * requires the database to be opened read-only. In that case, a read-only
   * database object will be returned. If the problem is fixed, a future call
   * to {@link #getWritableDatabase} may succeed, in which case the read-only
   * database object will be closed and the read/write object will be returned
   * in the future.
   *
   * @return a database object valid until {@link #getWritableDatabase} or {@link #closeDatabase} is called.
   * @exception SQLiteException if the database cannot be opened
   */
  public synchronized SQLiteDatabase getReadableDatabase(){
    if (helper != null)
      return helper.getReadableDatabase();
    
    if (database != null && database.isOpen())
      return database;

    try{
      return getWritableDatabase();
    }
    catch (SQLiteException e){
      // With no path there is no file to reopen read-only, so the write error propagates.
      if (databasePath == null){
        throw e;
      }

      Log.e(TAG, "Couldn't open " + databasePath + " for writing (will try read-only):", e);
    }

    SQLiteDatabase db = null;
    try{
      String path = databasePath;
      db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

      // A read-only handle cannot have its version stamped, so a mismatch fails instead of
      // returning a differently versioned database.
      if (db.getVersion() != version){
        throw new SQLiteException(
            "Can't upgrade read-only database from version " +
            db.getVersion() + " to " + version + ": " + path);
      }

      Log.w(TAG, "Opened " + databasePath + " in read-only mode");
      
      database = db;
      
      return database;
    }
    finally{
      // Closes the read-only handle only when it was not cached, which happens when the version
      // check threw.
      if (db != null && db != database)
        db.close();
    }
  }

  /**
   * Close the open database object and the helper.
   */
  private synchronized void closeDatabase(){
    if (database != null && database.isOpen()){
      database.close();
      database = null;
    }
    
    if (helper != null){
      helper.close();
    }
  }
  
}
