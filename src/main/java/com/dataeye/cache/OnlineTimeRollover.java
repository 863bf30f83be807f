/*
 * Mirrors in the session cache the SQL rollover that adds lastOnline into totalOnline and zeroes
 * lastOnline: with a total of 600 and a last of 90, the cache ends at 690 and 0.
 */
package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

class OnlineTimeRollover implements DbTask {
  final DatabaseManager owner;

  OnlineTimeRollover(DatabaseManager owner) {
    this.owner = owner;
  }

  @Override

  public void apply(SQLiteDatabase db) {
    long totalOnline = CacheManager.getInstance().getSessionInfo().getTotalOnline();
    long lastOnline = CacheManager.getInstance().getSessionInfo().getLastOnline();

    CacheManager.getInstance().getSessionInfo().setTotalOnline(totalOnline + lastOnline);
    CacheManager.getInstance().getSessionInfo().setLastOnline(0L);
  }
}
