package com.dataeye;

import com.dataeye.cache.CacheManager;
import com.dataeye.cache.DatabaseManager;
import com.dataeye.model.OssRecord;

public class DCMonitor {

    /**
     * Adds one success or one failure, and its cost, to the monitor's row for this caller.
     */
    public static void addMonitor(String name, String callerDesc, boolean success, long costMs) {
        OssRecord oss = new OssRecord();
        oss.setMonitorName(name);
        oss.setCallerDesc(callerDesc);
        oss.setCostTime(costMs);
        // Exactly one of the two counts is 1, so each call adds one attempt.
        oss.setSuccTimes(success ? 1 : 0);
        oss.setFailTimes(success ? 0 : 1);
        // Filed under the current account; dataeye_oss keeps one row per account, monitor name and
        // caller.
        DatabaseManager.getInstance().upsertOss(CacheManager.getInstance().getAccountId(), oss);
    }
}
