/*
 * The current account's profile and online totals. getCurrentOnlineTime combines the stored total
 * with the login in progress, which it reads from DCAgent.lastLoginTime, so its result changes
 * with the clock and with whatever sets that static field.
 */
package com.dataeye.model;

import com.dataeye.DCAgent;

/**
 * The session's account: regTime is when it registered, syncTime when the registration was
 * reported (0 = never), both in seconds; online times are in seconds.
 */
public class UserRecord {

    /**
     * Starts as "" rather than null.
     */
    private String accountId = "";
    private String accountName;
    private int accountType;
    private int age;
    private int gender;
    private int level;
    private String gameServer;
    /**
     * An int flag whose setter is named setFirstPayment.
     */
    private int isFirstPayment;
    private int regTime;
    private int syncTime;
    private String tag;
    /**
     * Seconds from earlier logins, to which getCurrentOnlineTime adds the live login.
     */
    private long totalOnline;
    private long lastOnline;
    private int loginCount;
    private int loginFlag;

    /**
     * Online time so far: the stored total plus the current login's length.
     */
    public long getCurrentOnlineTime() {
        // Counts whole seconds since login, truncated: a lastLoginTime 90500 ms ago gives 90, so
        // with totalOnline at 300 the result is 390. While lastLoginTime is 0, only the stored
        // total counts.
        long current = DCAgent.lastLoginTime > 0 ? (System.currentTimeMillis() - DCAgent.lastLoginTime) / 1000 : 0;
        return totalOnline + current;
    }

    public int getOnlineTime() {
        // Narrowed to int, so a total above Integer.MAX_VALUE seconds wraps.
        return (int) getCurrentOnlineTime();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getGameServer() {
        return gameServer;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public int getIsFirstPayment() {
        return isFirstPayment;
    }

    public void setFirstPayment(int isFirstPayment) {
        this.isFirstPayment = isFirstPayment;
    }

    public int getRegTime() {
        return regTime;
    }

    public void setRegTime(int regTime) {
        this.regTime = regTime;
    }

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTotalOnline() {
        return totalOnline;
    }

    public void setTotalOnline(long totalOnline) {
        this.totalOnline = totalOnline;
    }

    public long getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public int getLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(int loginFlag) {
        this.loginFlag = loginFlag;
    }
}
