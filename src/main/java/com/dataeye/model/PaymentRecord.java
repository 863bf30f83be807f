/*
 * One payment as uploaded. UploadRecord writes iapId, payType, currencyAmount, currencyType,
 * virtualCurrencyAmount, payTime, level and firstPayment in that order, which differs from the
 * field order here, and a null string goes out as "".
 */
package com.dataeye.model;

public class PaymentRecord {

    /**
     * Stays local and is not written to the upload.
     */
    private int id;
    private int level;
    private String iapId;
    private int payTime;
    private String payType;
    /**
     * Both amounts are written as 8-byte doubles.
     */
    private double currencyAmount;
    private String currencyType;
    private double virtualCurrencyAmount;
    /**
     * Written as one byte, 1 when true.
     */
    private boolean firstPayment;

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

    public String getIapId() {
        return iapId;
    }

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public int getPayTime() {
        return payTime;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public double getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(double currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public double getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    public void setVirtualCurrencyAmount(double virtualCurrencyAmount) {
        this.virtualCurrencyAmount = virtualCurrencyAmount;
    }

    public boolean isFirstPayment() {
        return firstPayment;
    }

    public void setFirstPayment(boolean firstPayment) {
        this.firstPayment = firstPayment;
    }
}
