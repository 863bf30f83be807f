/*
 * Closes an open level event for one account and event id by writing the end time and a start/end
 * level map. The cursor's first row supplies the start level from its type column, and the row is
 * updated only when that level lies in [0, maxLevel).
 */
package com.dataeye.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新事件结束等级标记
 *
 */
class EventLevelUpdater implements CursorCallback {

	final DatabaseManager owner;
	private final int maxLevel;
	private final String accountId;
	private final String eventId;

	EventLevelUpdater(DatabaseManager owner, int maxLevel, String accountId, String eventId) {
		this.owner = owner;
		this.maxLevel = maxLevel;
		this.accountId = accountId;
		this.eventId = eventId;
	}

	public void updateLevel(Cursor cu, SQLiteDatabase db) {
		if (cu.getCount() == 0) {
			return;
		}
		cu.moveToFirst();
		String startLevel = cu.getString(cu.getColumnIndex("type"));
		// The type column must hold an integer string; anything else makes parseInt throw out of
		// this method.
		int level_start = Integer.parseInt(startLevel);
		// With maxLevel 10, a start of "3" is updated with startLevel 3 and endLevel 10, while -1
		// or 10 leaves the row untouched.
		if (level_start < 0 || level_start >= maxLevel) {
			return;
		} else {
			Map<String, String> eventLevel = new HashMap<String, String>();
			eventLevel.put("startLevel", startLevel);
			eventLevel.put("endLevel", maxLevel + "");
			// The map is serialized by owner.toJsonString and stored as the keyValue column.
			String keyValue = owner.toJsonString(eventLevel);

			String sql = "update dataeye_event set  endTime=?,keyValue=? where accoundID = ? and eventID=? and type=? ";
			db.execSQL(sql, new Object[] { AgentUtils.currentTimeSeconds(), keyValue, accountId, eventId, startLevel });
		}
	}

	@Override
	public void handle(Object obj, SQLiteDatabase db) {
		updateLevel((Cursor) obj, db);
	}
}
