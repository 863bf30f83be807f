/*
 * One login. UploadRecord writes loginTime, onlineTime, level and the first-login flag in that
 * order, 13 bytes per record, and leaves out id and loginCount.
 */
package com.dataeye.model;

public class OnlineRecord {

    private int id;
    private int level;
    private int onlineTime;
    private int loginTime;
    /**
     * Written as a single byte, 1 or 0.
     */
    private boolean firstLogin;
    private int loginCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }
}
