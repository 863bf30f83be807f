/*
 * Routes SDK events and decides when a cached upload runs. Each event is logged, with Pause
 * dropped and Logout clearing the session and queue; any other event is queued, and when
 * shouldUpload agrees, the upload time is marked, the queue cleared and CacheManager.upload
 * started. All state here is static and shared by every caller.
 */
package com.dataeye.cache;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;

public class EventNotifier {

	/**
	 * Holds at most 32 events; offer drops new events without blocking when the queue is full.
	 */
	private static final ArrayBlockingQueue<EventType> eventQueue = new ArrayBlockingQueue<EventType>(32);
	/**
	 * Set by a VirtualCurrency event and cleared only after an upload is triggered, so one payment
	 * forces the next eligible upload.
	 */
	private static boolean uploadPending = false;

	
	public static void notifyCrash() {
		notifyEvent(EventType.Crash);
	}
	
	public static void notifyAct(Context context) {
		dispatchEvent(EventType.Act, context);
	}

	public static void notifyEvent(EventType event) {
		dispatchEvent(event, null);
	}
	
	public static void dispatchEvent(final EventType event, final Context context) {

		if (!EventType.TimeTrick.equals(event) ) {
			Logger.logInfo("[EventNotify.notify] " + event);
		}

		// App前后台切换事件
		if (EventType.Pause.equals(event)) {
			return;
		}

		// 如果为付费事件,需要修改标志位
		if (EventType.VirtualCurrency.equals(event)) {
			uploadPending = true;
		}

		// logout 时，需要清空缓存,相关变量
		if (EventType.Logout.equals(event)) {
			CacheManager.resetSessionInfo();
			eventQueue.clear();
			return;
		}

		eventQueue.offer(event);
		
		// 可上传的事件触发,需要更新上次上传时间
		if (shouldUpload(event, context)) {
			AgentUtils.markUploadTime(context);
			// The queue is cleared before the upload starts, and the pending payment flag is reset
			// afterwards.
			eventQueue.clear();
			CacheManager.upload(context);
			uploadPending = false;
		}
	}

	public static void notifyNetworkChange(final Context context) {
		UploadSwitch.resetFailCount();
		dispatchEvent(EventType.NetworkChange, context);
	}


	/**
	 * Checks run in a fixed order: crash always uploads, a tripped fail switch blocks everything
	 * else, then activation, registration and payment force an upload. Only after those does the
	 * time-interval test apply.
	 */
	public static boolean shouldUpload(EventType event, Context context) {

		// 异常发生上传。本上传方式不做任何判断直接上传
		if (EventType.Crash.equals(event)) {
			Logger.logInfo("crash happen,upload now");
			return true;
		}

		// 异常连接次数，大于设置异常次数停止上传。
		if (UploadSwitch.shouldSwitchIp()) {
			Logger.logInfo("exception to max times ,upload thread down util next setup or network change");
			return false;
		}
		

		if (CacheManager.getInstance().hasUnsentActivation()) {
			Logger.logInfo("act happen,upload now");
			return true;
		}

		if (CacheManager.getInstance().isRegistrationPending()) {
			Logger.logInfo("reg happen,upload now");
			return true;
		}

		if (uploadPending) {
			Logger.logInfo("pay happen,upload now");
			return true;
		}

		// Without a context, only the forced cases above can trigger an upload.
		if (context == null) {
			return false;
		}

		// 获取同步间隔
		long syncInterval = AgentUtils.currentTimeSeconds() - CacheManager.getServerTime() < 3 * 60 ? UploadSwitch
				.getFirstSyncInterval() : UploadSwitch.getSyncInterval();

		// 判断是否需要上传
		if (!AgentUtils.canUpload(context)) {
			Logger.logInfo("[EventNotify.uploadcheck] no need upload,return!");
			return false;
		}
		long delta = System.currentTimeMillis() - AgentUtils.getLastUploadTime(context);
		// delta is in milliseconds, and so are the intervals.
		return delta > syncInterval;
	}
}
