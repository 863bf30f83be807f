/*
 * Built on each call by DCMonitor.addMonitor with exactly one of succTimes and failTimes at 1.
 * UploadRecord writes it as name, caller, cost, successes and failures, and the id is not part of
 * the upload.
 */
package com.dataeye.model;

/**
 * One monitor's successes, failures and total cost (ms) for one caller.
 */
public class OssRecord {

    private int id;
    private String monitorName;
    /**
     * Stored in the callerDesc1 column, which is part of the table's unique key.
     */
    private String callerDesc;
    /**
     * Written with writeLong, so it takes 8 bytes.
     */
    private long costTime;
    private int succTimes;
    private int failTimes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public String getCallerDesc() {
        return callerDesc;
    }

    public void setCallerDesc(String callerDesc) {
        this.callerDesc = callerDesc;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public int getSuccTimes() {
        return succTimes;
    }

    public void setSuccTimes(int succTimes) {
        this.succTimes = succTimes;
    }

    public int getFailTimes() {
        return failTimes;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }
}
