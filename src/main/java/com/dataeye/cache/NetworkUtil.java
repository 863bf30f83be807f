/*
 * Answers questions about the device's connection: which carrier the SIM belongs to (judged by the
 * subscriber ID prefix), whether the active network is Wi-Fi, and what the current Wi-Fi SSID is.
 * UploadSwitch uses the carrier checks to order server address lists and the Wi-Fi check to pick a
 * cost map. CacheManager uses it for monitor tags and the SSID.
 */
package com.dataeye.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /**
     * Each carrier check returns false when the subscriber ID is null, and otherwise true only for
     * the prefixes listed in its test.
     */
    public static boolean isChinaMobile(Context cxt) {
        TelephonyManager telephonyManager = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChinaUnicom(Context cxt) {
        TelephonyManager telephonyManager = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        if (imsi != null) {
            if (imsi.startsWith("46001")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChinaTelecom(Context cxt) {
        TelephonyManager telephonyManager = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        if (imsi != null) {
            if (imsi.startsWith("46003")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no network is active.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * True only when an active network is connected and is of the Wi-Fi type; any other connected
     * network, such as mobile data, gives false.
     */
    public static boolean isWifiConnected(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        if (info != null && info.isConnected()) {
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * Returns an empty string unless Wi-Fi is connected, and also when the Wi-Fi service is
     * unavailable; otherwise it returns the SSID as the platform reports it.
     */
    public static String getWifiSsid(Context ctx) {
        if (!isWifiConnected(ctx)) {
            return "";
        }
        String ssid = "";
        WifiManager wifiManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo currentConnection = wifiManager.getConnectionInfo();
            ssid = currentConnection.getSSID();
        }
        return ssid;
    }
}
