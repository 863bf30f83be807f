/*
 * Fills the shared UserRecord from the first row of a dataeye_user cursor or, when the cursor is
 * empty, stamps a registration time and inserts the record as a new user row. The handle callback
 * casts its object to a Cursor and runs this load against the given database. In both branches the
 * same UserRecord instance that was passed in is then set as CacheManager's session info.
 */
package com.dataeye.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.UserRecord;

class AccountInfoHandler implements CursorCallback {

	final DatabaseManager owner;
	private final UserRecord accountInfo;

	AccountInfoHandler(DatabaseManager owner, UserRecord userRecord) {
		this.owner = owner;
		this.accountInfo = userRecord;
	}

	public void loadAccountInfo(Cursor cu, SQLiteDatabase db) {
		if (cu.getCount() != 0) {
			cu.moveToFirst();
			accountInfo.setAccountId(cu.getString(cu.getColumnIndex("accoundID")));
			accountInfo.setAccountName(cu.getString(cu.getColumnIndex("accoundName")));
			accountInfo.setAccountType(cu.getInt(cu.getColumnIndex("accoundType")));
			accountInfo.setAge(cu.getInt(cu.getColumnIndex("age")));
			accountInfo.setGender(cu.getInt(cu.getColumnIndex("gender")));
			accountInfo.setLevel(cu.getInt(cu.getColumnIndex("level")));
			accountInfo.setGameServer(cu.getString(cu.getColumnIndex("gameServer")));
			accountInfo.setFirstPayment(cu.getInt(cu.getColumnIndex("isFirstPayment")));
			accountInfo.setRegTime(cu.getInt(cu.getColumnIndex("regTime")));
			accountInfo.setSyncTime(cu.getInt(cu.getColumnIndex("syncTime")));
			accountInfo.setTag(cu.getString(cu.getColumnIndex("tag")));

			// 重新加载在线时长、最后一次上线时间
			long totalOnlineTime = cu.getLong(cu.getColumnIndex("totalOnline"));
			long lastGmt = cu.getLong(cu.getColumnIndex("lastOnline"));
			// A positive lastOnline is folded into totalOnline and the row is rewritten with
			// lastOnline reset to 0. For example, totalOnline 100 and lastOnline 40 become 140 in
			// the row and the record, while the record still keeps 40 as its lastOnline.
			if (lastGmt > 0) {
				totalOnlineTime += lastGmt;
				db.execSQL("update dataeye_user set totalOnline=? , lastOnline=0 where accoundID=?",
						new Object[] { totalOnlineTime, accountInfo.getAccountId() });
			}
			accountInfo.setTotalOnline(totalOnlineTime);
			accountInfo.setLastOnline(lastGmt);

		} else {
			accountInfo.setRegTime(AgentUtils.currentTimeSeconds());
			DatabaseManager.getInstance().insertUser(db, accountInfo);
		}
		// 设置账户
		CacheManager.getInstance().setSessionInfo(accountInfo);
	}

	@Override
	public void handle(Object obj, SQLiteDatabase db) {
		loadAccountInfo((Cursor) obj, db);

	}

}
