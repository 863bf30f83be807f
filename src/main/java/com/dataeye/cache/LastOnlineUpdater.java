/*
 * Copies the lastOnline value just written to dataeye_user into the cached session info, keeping
 * memory in step with the database.
 */
package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

class LastOnlineUpdater implements DbTask {
  final DatabaseManager owner;
  private final long time;


  LastOnlineUpdater(DatabaseManager owner, long time) {
    this.owner = owner;
    this.time = time;
  }


  @Override

  public void apply(SQLiteDatabase db) {
    CacheManager.getInstance().getSessionInfo().setLastOnline(time);
  }
}
