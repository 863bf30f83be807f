/*
 * Holds the upload settings and picks the server address for each upload. Sync intervals, retry
 * count and per-network maximum upload times come from PreferenceUtil storage or from a server
 * config applied by applyConfig, and the clock offset from that config shifts login times. For
 * Wi-Fi and for mobile data it keeps separate cost maps from address to last upload time in
 * milliseconds, stored as JSON. rebuildSwitch aligns the maps with the server's address lists,
 * markUploadCost records each upload's duration, and chooseIp returns the lowest-cost address for
 * the current connection.
 */
package com.dataeye.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.binary.BinaryReader;
import com.dataeye.model.UploadConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadSwitch {
    /**
     * Intervals are in milliseconds; applyConfig converts the server's seconds by multiplying by
     * 1000.
     */
    public static long syncInterval = 180000;
    public static long minSyncInterval = 60000;
    public static int retryTime = 3;
    public static long firstSyncInterval = 60000L;
    /**
     * Starting cost given to a listed address with no measured upload, and the default host's cost
     * in a freshly seeded map.
     */
    public static int mobileMaxTime = 100;
    public static int wifiMaxTime = 100;
    public static String defaultHost = "rd.sync-service.example";
    /**
     * Raised only by increaseFailCount, compared in shouldSwitchIp and cleared by resetFailCount.
     */
    public static int uploadFailCount = 0;
    static String syncUrlFormat = "http://%1$s/dc/sync_adr";
    /**
     * Server clock minus local clock in seconds, kept only when it exceeds five minutes either way
     * and zero otherwise.
     */
    private static int timeDistance = 0;

    /**
     * Shifts a local timestamp by the clock offset when one is set and the result stays positive.
     * For example, an offset of 600 turns 400 into 1,000, while -600 leaves 400 unchanged because
     * the sum would not be positive.
     */
    public static int adjustByServerTime(int timeStamp) {
        if (timeDistance != 0 && timeDistance + timeStamp > 0) {
            timeStamp = timeStamp + timeDistance;
        }
        return timeStamp;
    }

    public static long getSyncInterval() {
        return syncInterval;
    }

    public static String buildSyncUrl(String ip) {
        return String.format(syncUrlFormat, ip);
    }

    /**
     * Takes the first entry of the ascending sort, which is the lowest cost. The map must not be
     * empty, since next() on an empty iterator throws; the cost-map getters always supply at least
     * the default host.
     */
    public static String getBestIp(Map map) {
        Collection sortedEntries = sortEntries(map);
        Map.Entry bestEntry = (Map.Entry) sortedEntries.iterator().next();
        return (String) bestEntry.getKey();
    }

    @SuppressWarnings("rawtypes")
    private static List mergeLists(ArrayList... lists) {
        List result = new ArrayList();
        for (ArrayList arrayList : lists) {
            if (arrayList == null || arrayList.isEmpty()) {
                continue;
            }
            result.addAll(arrayList);
        }
        return result;
    }

    /**
     * Each read falls back to the current field value, so the defaults stay in place when nothing
     * was stored.
     */
    public static void loadConfig(Context ctx) {
        syncInterval = PreferenceUtil.getLong(ctx, "sync_intval", syncInterval);
        minSyncInterval = PreferenceUtil.getLong(ctx, "min_sync_intval", minSyncInterval);
        retryTime = PreferenceUtil.getInt(ctx, "retry_time", retryTime);
        firstSyncInterval = PreferenceUtil.getLong(ctx, "sync_intval_first_3mins", firstSyncInterval);
        loadCostConfig(ctx);
    }

    /**
     * Converts the server's intervals from seconds to milliseconds (for example, 180 becomes
     * 180000) and persists each one so that loadConfig can restore them later.
     */
    public static void applyConfig(Context ctx, UploadConfig switchCfg) {
        syncInterval = switchCfg.getSyncInterval() * 1000;
        PreferenceUtil.putLong(ctx, "sync_intval", syncInterval);
        minSyncInterval = switchCfg.getMinSyncInterval() * 1000;
        PreferenceUtil.putLong(ctx, "min_sync_intval", minSyncInterval);
        retryTime = switchCfg.getRetryTime();
        PreferenceUtil.putInt(ctx, "retry_time", retryTime);
        firstSyncInterval = switchCfg.getFirstSyncInterval() * 1000;
        PreferenceUtil.putLong(ctx, "sync_intval_first_3mins", firstSyncInterval);

        // A non-positive server time leaves the previous offset as it was. Differences within five
        // minutes become zero: for example, 200 seconds gives 0, while 600 is kept.
        if (switchCfg.getServerTime() > 0) {
            timeDistance = switchCfg.getServerTime() - AgentUtils.currentTimeSeconds();
            timeDistance = Math.abs(timeDistance) > 5 * 60 ? timeDistance : 0;

        }
        Logger.logInfo("upload config reload distanceWithServerTime="
                + timeDistance);
        // Runs after the interval settings so that the address maps are rebuilt from the same
        // config.
        rebuildSwitch(ctx, switchCfg);
        Logger.logInfo("upload config reload success!");
    }

    /**
     * Stores the latest duration for the address in the map of the current connection type,
     * replacing any earlier value rather than averaging. It does nothing without a context. Lower
     * values win in chooseIp, so a slow upload makes the address less likely to be picked next
     * time.
     */
    public static synchronized void markUploadCost(Context ctx, String ip,
                                                   int uploadUsedTime) {
        if (ctx != null) {
            if (NetworkUtil.isWifiConnected(ctx)) {
                Map costMap = getWifiCostMap(ctx);
                costMap.put(ip, uploadUsedTime);
                saveWifiCost(ctx, costMap);
                Logger.logInfo("mark wifi upload cost ip=" + ip + ",cost="
                        + uploadUsedTime);
            } else {
                Map costMap = getMobileCostMap(ctx);
                costMap.put(ip, uploadUsedTime);
                saveMobileCost(ctx, costMap);
                Logger.logInfo("mark nowifi upload cost ip=" + ip + ",cost="
                        + uploadUsedTime);
            }
        }
    }

    private static void saveMobileCost(Context ctx, Map map) {
        String costJsonToSave = UploadSwitch.mapToJson(map);
        // An empty map serializes to an empty string and is not written, so the previously stored
        // JSON stays.
        if (!TextUtils.isEmpty(costJsonToSave)) {
            PreferenceUtil.putString(ctx, "_dc_upload_cost_mobile_json2",
                    costJsonToSave);
        }
    }

    @SuppressWarnings("rawtypes")
    private static void fillCostMap(List ipIntersection, int ipMaxCost, Map map) {
        if (ipIntersection == null || ipIntersection.isEmpty()) {
            return;
        }
        Set keySet = map.entrySet();
        for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (!ipIntersection.contains(entry.getKey())) {
                if (!defaultHost.equals(entry.getKey())) {
                    iterator.remove();
                }
            }
        }

        for (Iterator iterator = ipIntersection.iterator(); iterator.hasNext(); ) {
            String str = (String) iterator.next();
            if (!map.containsKey(str)) {
                map.put(str, ipMaxCost);
            }
        }
    }

    public static int getRetryTime() {
        return retryTime;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static Collection sortEntries(Map map) {
        List list = new ArrayList();
        list.addAll(map.entrySet());
        Collections.sort(list, new EntryValueComparator());
        Collections.reverse(list);
        return list;
    }

    @SuppressWarnings("rawtypes")
    public static final Map parseCostMap(String json) {
        if (json == null) {
            return null;
        }
        Map cost = new TreeMap();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator iterator = object.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                int value = object.getInt(key);
                cost.put(key, value);
            }
        } catch (JSONException e) {
            Logger.logInfo("[Autoswitch.json2Map],error:" + e.getMessage());
            return null;
        }
        return cost;
    }

    /**
     * Fetches the binary config with an HTTP POST that blocks the calling thread, and applies it
     * only on status 200. Other statuses and any exception leave the current settings in place,
     * the latter with a log line.
     */
    public static void requestOnlineConfig(Context ctx) {
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            String reqUrl = "http://" + defaultHost + "/dc/cfg_b";
            HttpPost httpPost = new HttpPost(reqUrl);
            HttpResponse response = client.execute(httpPost);

            UploadConfig cfg = new UploadConfig();
            if (response.getStatusLine().getStatusCode() == 200) {
                byte[] retBytes = EntityUtils.toByteArray(response.getEntity());
                BinaryReader decoding = new BinaryReader(retBytes);
                cfg.readFrom(decoding);
                UploadSwitch.applyConfig(ctx, cfg);
            }
        } catch (Exception e) {
            Logger.logErrorWithTag("req online config error", e.getMessage());
        }
    }

    @SuppressWarnings("rawtypes")
    public static synchronized void rebuildSwitch(Context ctx, UploadConfig record) {
        Logger.logInfo("[AutoSwitch.rebuild] start");
        PreferenceUtil.putInt(ctx, "_dc_max_upload_time_mobile",
                record.getMobileMaxUploadTime());
        PreferenceUtil.putInt(ctx, "_dc_max_upload_time_wifi",
                record.getWifiMaxUploadTime());
        List mobileIntersection;
        if (NetworkUtil.isChinaMobile(ctx)) {
            mobileIntersection = mergeLists(record.getMobileIps(), record.getTelecomIps(),
                    record.getUnicomIps());
        } else if (NetworkUtil.isChinaUnicom(ctx)) {
            mobileIntersection = mergeLists(record.getUnicomIps(), record.getTelecomIps(),
                    record.getMobileIps());
        } else if (NetworkUtil.isChinaTelecom(ctx)) {
            mobileIntersection = mergeLists(record.getTelecomIps(), record.getUnicomIps(),
                    record.getMobileIps());
        } else {
            mobileIntersection = mergeLists(record.getTelecomIps(), record.getUnicomIps(),
                    record.getMobileIps());
        }

        Logger.logInfo("[AutoSwitch.rebuild] ipList="
                + Arrays.toString(mobileIntersection.toArray()));
        // Reading the map first seeds and stores the default host when nothing usable is stored
        // yet.
        Map mobileHistoryCost = getMobileCostMap(ctx);
        fillCostMap(mobileIntersection, mobileMaxTime, mobileHistoryCost);
        saveMobileCost(ctx, mobileHistoryCost);
        Logger.logInfo("[AutoSwitch.rebuild] cost map mobile="
                + (mobileHistoryCost));

        List wifiIntersection;
        if (!NetworkUtil.isChinaTelecom(ctx)) {
            wifiIntersection = mergeLists(record.getTelecomIps(), record.getUnicomIps(),
                    record.getMobileIps());
        } else {
            wifiIntersection = mobileIntersection;
        }
        Map wifiHistoryCost = getWifiCostMap(ctx);
        fillCostMap(wifiIntersection, wifiMaxTime, wifiHistoryCost);
        saveWifiCost(ctx, wifiHistoryCost);
        Logger.logInfo("[AutoSwitch.rebuild] cost map wifi="
                + (wifiHistoryCost));
    }

    private static void saveWifiCost(Context ctx, Map wifiHistoryCost) {
        String costJsonToSave = UploadSwitch.mapToJson(wifiHistoryCost);
        if (!TextUtils.isEmpty(costJsonToSave)) {
            PreferenceUtil.putString(ctx, "_dc_upload_cost_wifi_json2",
                    costJsonToSave);
        }
    }

    public static long getFirstSyncInterval() {
        return firstSyncInterval;
    }

    @SuppressWarnings("rawtypes")
    public static final String mapToJson(Map map) {
        // Returns an empty string for a null or empty map and when conversion fails, and the save
        // methods treat that as nothing to store.
        if (map == null || map.isEmpty()) {
            return "";
        }
        String json = "";
        try {
            json = new JSONObject(map).toString();
        } catch (Exception e) {
            Logger.logInfo("[Autoswitch.map2Json],error:" + e.getMessage());
        }

        return json;
    }

    /**
     * Reloads the maximum upload times, then reads both cost maps only for their side effect of
     * storing a default map when none is usable.
     */
    public static void loadCostConfig(Context ctx) {
        mobileMaxTime = PreferenceUtil.getInt(ctx,
                "_dc_max_upload_time_mobile",
                mobileMaxTime);
        wifiMaxTime = PreferenceUtil.getInt(ctx,
                "_dc_max_upload_time_wifi",
                wifiMaxTime);
        getMobileCostMap(ctx);
        getWifiCostMap(ctx);
    }

    /**
     * Returns the default host when there is no context. Otherwise it returns the lowest-cost
     * address from the Wi-Fi map when Wi-Fi is connected, or from the mobile map for any other
     * connection or none.
     */
    public static synchronized String chooseIp(Context ctx) {
        if (ctx == null) {
            return defaultHost;
        }
        String ip = "";
        if (NetworkUtil.isWifiConnected(ctx)) {
            Map mapUploadCost = getWifiCostMap(ctx);
            Logger.logInfo("choose ip from map" + mapUploadCost);
            ip = getBestIp(mapUploadCost);
        } else {
            Map mapUploadCost = getMobileCostMap(ctx);
            Logger.logInfo("choose ip from map" + mapUploadCost);
            ip = getBestIp(mapUploadCost);
        }
        Logger.logInfo("choose ip " + ip);
        return ip;
    }

    public static synchronized void increaseFailCount() {
        uploadFailCount++;
    }

    @SuppressWarnings("rawtypes")
    private static Map getMobileCostMap(Context ctx) {
        String costJson = PreferenceUtil.getString(ctx,
                "_dc_upload_cost_mobile_json2", "");
        Map resultMap;
        if (TextUtils.isEmpty(costJson)) {
            resultMap = new TreeMap();
            resultMap.put(defaultHost, mobileMaxTime);
            saveMobileCost(ctx, resultMap);
        } else {
            resultMap = parseCostMap(costJson);
            if (resultMap == null || resultMap.isEmpty()) {
                resultMap = new TreeMap();
                resultMap.put(defaultHost, mobileMaxTime);
                saveMobileCost(ctx, resultMap);
            }

        }
        return resultMap;
    }

    public static void resetFailCount() {
        uploadFailCount = 0;
    }

    @SuppressWarnings("rawtypes")
    private static Map getWifiCostMap(Context ctx) {
        String costJson = PreferenceUtil.getString(ctx,
                "_dc_upload_cost_wifi_json2", "");
        Map resultMap;
        if (TextUtils.isEmpty(costJson)) {
            resultMap = new TreeMap();
            resultMap.put(defaultHost, wifiMaxTime);
            saveWifiCost(ctx, resultMap);
        } else {
            resultMap = parseCostMap(costJson);
            if (resultMap == null || resultMap.isEmpty()) {
                resultMap = new TreeMap();
                resultMap.put(defaultHost, wifiMaxTime);
                saveWifiCost(ctx, resultMap);
            }

        }
        return resultMap;
    }

    /**
     * True once failures exceed twice the retry count; for example, with retryTime 3 the seventh
     * counted failure gives true.
     */
    public static boolean shouldSwitchIp() {
        return uploadFailCount > retryTime * 2;
    }

}
