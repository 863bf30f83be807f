/*
 * Holds the device fields for storage and upload, and reads some of them straight from the
 * platform: resolution, system string, ANDROID_ID, Bluetooth address, model and OS release. The
 * static readers take a Context where they need one and return fresh values on each call.
 */
package com.dataeye.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The device: actTime is when it was activated, syncTime when the activation was reported (0 =
 * never), both in seconds.
 */
public class DeviceRecord {

    public static final String SDK_VERSION = "1.0";

    private String appId;
    private String channelId;
    private String uid;
    private String appVersion;
    private String resolution;
    private String operSystem;
    private String brand;
    /**
     * Starts as SDK_VERSION and has no setter, so getVer and getSdkVersion both return it.
     */
    private String ver = SDK_VERSION;
    /**
     * In seconds; 0 means not yet set, matching the default in the dataeye_device table.
     */
    private int actTime;
    private int syncTime;
    private boolean initialized;

    public static String readResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels of the current display metrics, joined by "*"; for example,
        // 1080 and 1920 give "1080*1920", and changing orientation swaps the two.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String readOperSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        // Null when the setting has no value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBtMac(Context context) {
        try {
            // getDefaultAdapter() is null on a device without Bluetooth, and the resulting
            // NullPointerException, like any other exception here, yields "".
            return BluetoothAdapter.getDefaultAdapter().getAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads Build.MODEL on each call; no field holds it.
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return ver;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getOperSystem() {
        return operSystem;
    }

    public void setOperSystem(String operSystem) {
        this.operSystem = operSystem;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getVer() {
        return ver;
    }

    public int getActTime() {
        return actTime;
    }

    public void setActTime(int actTime) {
        this.actTime = actTime;
    }

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
