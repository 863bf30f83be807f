/*
 * Appends one tag to an account's comma-delimited tag string after its dataeye_user row is
 * queried, then writes the result back and mirrors it in the session cache.
 */
package com.dataeye.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

class AddTagCallback implements CursorCallback {
  final DatabaseManager owner;
  private final String tagValue;
  private final String accountId;


  AddTagCallback(DatabaseManager owner, String tagValue, String accountId) {
    this.owner = owner;
    this.tagValue = tagValue;
    this.accountId = accountId;
  }

  public void addTag(Cursor cursor, SQLiteDatabase db) {
    if (cursor.getCount() == 0) {
      return;
    }
    cursor.moveToFirst();
    String tag = cursor.getString(cursor.getColumnIndex("tag"));
    // Tags sit between commas so whole-tag matches are simple: an empty string plus vip gives
    // ,vip, and then adding new gives ,vip,new,; adding vip again leaves the string as is but
    // still writes it back.
    if (TextUtils.isEmpty(tag)) {
      tag = "," + tagValue + ",";
    } else if (tag.indexOf("," + tagValue + ",") < 0) {
      tag = tag + tagValue + ",";
    }
    db.execSQL("update dataeye_user set tag=? where accoundID = ?", new Object[] { tag, accountId });
    CacheManager.getInstance().getSessionInfo().setTag(tag);
  }

  @Override
  public void handle(Object data, SQLiteDatabase db) {
    addTag((Cursor) data, db);
  }

}
