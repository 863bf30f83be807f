package com.dataeye.model;

/**
 * What the server has not been told yet: the activation time (noAct) and the registration time
 * (noReg), 0 when already reported, and the number of accounts on the device.
 */
public class NoInfo {

    /**
     * A new NoInfo reports nothing pending: both times and the count start at 0, and UploadRecord
     * writes them in this order.
     */
    private int noAct;
    private int noReg;
    private int userCount;

    public int getNoAct() {
        return noAct;
    }

    public void setNoAct(int noAct) {
        this.noAct = noAct;
    }

    public int getNoReg() {
        return noReg;
    }

    public void setNoReg(int noReg) {
        this.noReg = noReg;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
