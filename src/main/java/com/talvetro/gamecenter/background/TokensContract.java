/*
 * Names for the tokens table and its content provider: the table name, MIME types for directory
 * and item cursors, and column names that match the tokens table SkynetDatabaseHelper creates; the
 * class cannot be instantiated.
 */
package com.talvetro.gamecenter.background;

import android.net.Uri;

// Content provider constants for the tokens table
public final class TokensContract {
  private static String tableName = "tokens";
  private static Uri contentUri;
  private static String cursorDirType = "vnd.android.cursor.dir/vnd.dgc.tokens";
  private static String cursorItemType = "vnd.android.cursor.item/vnd.dgc.tokens";
  private static String columnAccessToken = "access_token";
  private static String columnTokenSecret = "token_secret";
  
  static {
    Uri.parse("content://com.talvetro.gamecenter.provider/tokens"); 
  }
  
  private TokensContract(){
  }
}
