/*
 * Static typed getters and setters on one private SharedPreferences file. Each put is written
 * through commit(), which writes before returning, so a value read right after a put is the new
 * one.
 */
package com.dataeye.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences file.
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "dataeye_prefs";

    /**
     * Looked up on every call; Android returns the same instance for the same file name within a
     * process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Throws ClassCastException if the key holds a value of another type.
     */
    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
