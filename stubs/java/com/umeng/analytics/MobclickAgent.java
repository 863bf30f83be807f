/*
 * Stand-in for the Umeng analytics SDK (not served by any registry). It logs what it is told and
 * answers online parameters from the local cache, the SharedPreferences file PARAMS_FILE, which
 * the real SDK fills from its server; there is no server here, so updateOnlineConfig fetches
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    public static final String PARAMS_FILE = "mobclick_online_params";

    public static void setSessionContinueMillis(long millis) {
        Log.d(TAG, "setSessionContinueMillis " + millis);
    }

    public static void onError(Context context) {
        Log.d(TAG, "onError");
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PARAMS_FILE, Context.MODE_PRIVATE).getString(key, null);
    }
}
