/*
 * Finishes a stored event row in one update keyed by account, event ID and type. It merges new
 * parameters into the row's JSON keyValue, turns the start-time online snapshot into elapsed
 * online time, and stamps endTime.
 */
package com.dataeye.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

class EventParamsMerger implements CursorCallback {

  final DatabaseManager owner;
  private final Map targetMap;
  private final String user_id;
  private final String eventID;
  private final String type;

  EventParamsMerger(DatabaseManager owner, Map targetMap, String user_id,
      String eventID, String type) {
    this.owner = owner;
    this.targetMap = targetMap;
    this.user_id = user_id;
    this.eventID = eventID;
    this.type = type;
  }

  public void mergeEventParams(Cursor cursor, SQLiteDatabase db) {
    if (cursor.getCount() == 0) {
      return;
    }

    cursor.moveToFirst();

    String keyValue = cursor.getString(cursor.getColumnIndex("keyValue"));
    Map tmpMap = owner.parseJsonToMap(keyValue);

    // New values win over stored ones for the same key. If the stored JSON is null or cannot be
    // parsed, the new map is used alone.
    if (tmpMap != null) {
      tmpMap.putAll(targetMap);
    } else {
      tmpMap = targetMap;
    }

    keyValue = owner.toJsonString(tmpMap);

    long onlineDuration = cursor.getLong(cursor.getColumnIndex("onlineDuration"));
    // A positive value is the online time recorded at event start, so a stored 120 with 300 now
    // becomes 180; zero stays zero.
    if (onlineDuration > 0) {
      onlineDuration =
          CacheManager.getInstance().getSessionInfo().getCurrentOnlineTime() - onlineDuration;
    }

    String eventSQL =
        "update dataeye_event set  endTime=?,keyValue=?,onlineDuration=?  where accoundID = ? and eventID=? and type=? ";
    db.execSQL(eventSQL, new Object[] { AgentUtils.currentTimeSeconds(), keyValue,
        onlineDuration, user_id, eventID, type });
  }

  @Override

  public void handle(Object data, SQLiteDatabase db) {
    mergeEventParams((Cursor) data, db);
  }

}
