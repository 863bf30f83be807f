/*
 * Static switches and wrappers over android.util.Log; info and error output are gated separately,
 * and most calls use the fixed tag "DCLOG".
 */
package com.dataeye.cache;

import android.util.Log;

public class Logger {
	
	//是否允许打印SDK内部Info级别日志
	public static boolean infoEnabled = true;
	
	//是否允许打印SDK内部error级别日志
	public static boolean errorEnabled = true;

	/**
	 * Turns off only info logging; the flags are public, so they can also be set directly, and
	 * nothing here turns logging back on.
	 */
	public static void disableInfoLog() {
		infoEnabled = false;

	}

	public static void logInfo(String info) {
		if (infoEnabled) {
			Log.i("DCLOG", info);
		}
	}

	public static void logInfoWithTag(String tag, String info) {
		if (infoEnabled) {
			Log.i(tag, info);
		}
		
	}

	public static void logErrorWithThrowable(String errMsg, Throwable tr) {
		if (errorEnabled) {
			Log.e("DCLOG", errMsg,tr);
		}
		
	}

	public static void logError(String log) {
		if (errorEnabled) {
			Log.e("DCLOG", log);
		}
	}
	
	public static void logErrorWithTag(String tag, String log) {
		if (errorEnabled) {
			Log.e(tag, log);
		}
	}

}
