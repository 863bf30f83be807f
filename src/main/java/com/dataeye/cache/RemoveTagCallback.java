/*
 * Removes one tag from an account's comma-delimited tag string after its dataeye_user row is
 * queried, then writes the result back and mirrors it in the session cache.
 */
package com.dataeye.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

class RemoveTagCallback implements CursorCallback {
  final DatabaseManager owner;
  private final String tagValue;
  private final String accountId;


  RemoveTagCallback(DatabaseManager owner, String tagValue, String accountId) {
    this.owner = owner;
    this.tagValue = tagValue;
    this.accountId = accountId;
  }

  public void removeTag(Cursor cursor, SQLiteDatabase db) {
    if (cursor.getCount() == 0) {
      return;
    }
    cursor.moveToFirst();
    String tag = cursor.getString(cursor.getColumnIndex("tag"));
    if (TextUtils.isEmpty(tag)) {
      return;
    }else {
      // Matching with surrounding commas removes only whole tags, so removing vip from ,vip,new,
      // gives ,new,. An empty stored string returns early and writes nothing.
      if (tag.indexOf("," + tagValue + ",") > -1) {
        tag = tag.replace("," + tagValue + ",", ",");
      }
    }
    db.execSQL("update dataeye_user set tag=? where accoundID = ?", new Object[] { tag, accountId });
    CacheManager.getInstance().getSessionInfo().setTag(tag);
  }

  @Override
  public void handle(Object data, SQLiteDatabase db) {
    removeTag((Cursor) data, db);
  }

}
