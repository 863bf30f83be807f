/*
 * Stand-in for the Umeng update SDK. There is no update server here, so a check finds no newer
 * version.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
    }

    public static void update(Context context) {
        Log.d(TAG, "update: no newer version");
    }
}
