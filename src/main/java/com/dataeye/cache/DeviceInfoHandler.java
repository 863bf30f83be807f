/*
 * Loads the device row into CacheManager's shared DeviceRecord or, on first run, builds it from
 * the stored UID, preferences and system values and inserts it. After either path the record is
 * marked initialized, and a pending activation is then sent through EventNotifier.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.DeviceRecord;

class DeviceInfoHandler implements CursorCallback {

	final DatabaseManager owner;
	private final Context context;

	
	DeviceInfoHandler(DatabaseManager owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	public void loadDeviceInfo(Cursor cu, SQLiteDatabase db) {
		DeviceRecord deviceInfo = CacheManager.getInstance().getDeviceInfo();
		if (cu.getCount() != 0) {
			cu.moveToFirst();
			deviceInfo.setAppVersion(cu.getString(cu.getColumnIndex("appVersion")));
			deviceInfo.setUid(cu.getString(cu.getColumnIndex("uID")));
			deviceInfo.setResolution(cu.getString(cu.getColumnIndex("resolution")));
			deviceInfo.setOperSystem(cu.getString(cu.getColumnIndex("operSystem")));
			deviceInfo.setBrand(cu.getString(cu.getColumnIndex("brand")));
			deviceInfo.setActTime(cu.getInt(cu.getColumnIndex("actTime")));
			deviceInfo.setSyncTime(cu.getInt(cu.getColumnIndex("syncTime")));
		} else {
			// loadUidAndActTime returns ["uid", "actTime"], where "0" marks a UID that was just
			// generated and so has never been activated.
			String[] uid = AgentUtils.loadUidAndActTime(context);
			String deviceUid = uid[0];
			String actTime = uid[1];
			
			// A new UID takes the current time as its activation time and a sync time of 0. A
			// restored value such as "abc|1700" sets both times to 1700.
			if ("0".equals(actTime)) {
				deviceInfo.setActTime(AgentUtils.currentTimeSeconds());
				deviceInfo.setSyncTime(0);
			} else {
				// Throws if the stored uid string had no '|' part, since uid[1] would not exist;
				// Integer.parseInt also rejects non-numeric text.
				deviceInfo.setActTime(Integer.parseInt(actTime));
				deviceInfo.setSyncTime(Integer.parseInt(actTime));
			}
			
			deviceInfo.setUid(deviceUid);
			// getAppId and getChannel throw when not configured, which aborts the method before
			// the row is inserted.
			deviceInfo.setAppId(AgentUtils.getAppId(context));
			deviceInfo.setChannelId(AgentUtils.getChannel(context));
			deviceInfo.setAppVersion(AgentUtils.getAppVersion(context));
			deviceInfo.setResolution(AgentUtils.getResolution(context));
			deviceInfo.setOperSystem(AgentUtils.getOperSystem(context));
			deviceInfo.setBrand(AgentUtils.getBrand(context));
			DatabaseManager.getInstance().insertDevice(db,deviceInfo);
		}
		// Set on both paths, so later readers can rely on the record being filled.
		deviceInfo.setInitialized(true);
		try{
			// Any Throwable from the activation check or notification is ignored, so it cannot
			// undo the load above.
			if(CacheManager.getInstance().hasUnsentActivation()){
				EventNotifier.notifyAct(context);
			}
		}catch(Throwable e){
		}

	}
	

	@Override
	public void handle(Object obj, SQLiteDatabase db) {
		loadDeviceInfo((Cursor) obj, db);
		
	}
	
}
