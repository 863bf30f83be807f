/*
 * Builds the body of one upload from its public fields and setter-filled parts, and toBytes
 * serializes it in one fixed order that the reading side must follow field for field. Strings are
 * written with writeUTF as a two-byte length followed by modified UTF-8, and a null string is
 * written as "", so the reader cannot tell null from empty. Each list goes out as an int count
 * followed by its records, and any part left unset keeps its default: a zeroed NoInfo or an empty
 * list.
 */
package com.dataeye.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * One upload: the device and account, what is not reported yet (NoInfo), then each list as a
 * count followed by its records.
 */
public class UploadRecord extends UploadPacket {

    public String appId;
    public String channelId;
    public String appVersion;
    public String uid;
    public String accountId;
    public int accountType;
    public int gender;
    public int age;
    public int loginFlag;
    public String deviceModel;
    public String osVersion;
    public String resolution;
    public String sdkVersion;
    private String wifiSsid;
    private int level;
    private String gameServer;
    /**
     * A fresh NoInfo writes three zeros.
     */
    private NoInfo noInfo = new NoInfo();
    /**
     * The lists start empty, so toBytes writes a count of 0 for each until one is set. The setters
     * store the given list as it is, and toBytes needs each list to be non-null.
     */
    private ArrayList<OnlineRecord> onlineList = new ArrayList<OnlineRecord>();
    private ArrayList<PaymentRecord> paymentList = new ArrayList<PaymentRecord>();
    private ArrayList<EventRecord> eventList = new ArrayList<EventRecord>();
    private ArrayList<OssRecord> monitorList = new ArrayList<OssRecord>();
    private ArrayList<ErrorRecord> errorReportList = new ArrayList<ErrorRecord>();

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF throws UTFDataFormatException if a string encodes to more than 65535 bytes;
        // "demo-app" takes 2 + 8 = 10 bytes.
        writeString(out, appId);
        writeString(out, channelId);
        writeString(out, appVersion);
        writeString(out, uid);
        writeString(out, accountId);
        out.writeInt(accountType);
        out.writeInt(gender);
        out.writeInt(age);
        out.writeInt(loginFlag);
        writeString(out, deviceModel);
        writeString(out, osVersion);
        writeString(out, resolution);
        writeString(out, sdkVersion);
        writeString(out, wifiSsid);
        out.writeInt(level);
        writeString(out, gameServer);
        // Three ints, 12 bytes.
        out.writeInt(noInfo.getNoAct());
        out.writeInt(noInfo.getNoReg());
        out.writeInt(noInfo.getUserCount());
        out.writeInt(onlineList.size());
        for (OnlineRecord online : onlineList) {
            out.writeInt(online.getLoginTime());
            out.writeInt(online.getOnlineTime());
            out.writeInt(online.getLevel());
            // Each online record takes 4 + 4 + 4 + 1 = 13 bytes.
            out.writeBoolean(online.isFirstLogin());
        }
        out.writeInt(paymentList.size());
        for (PaymentRecord payment : paymentList) {
            writeString(out, payment.getIapId());
            writeString(out, payment.getPayType());
            out.writeDouble(payment.getCurrencyAmount());
            writeString(out, payment.getCurrencyType());
            out.writeDouble(payment.getVirtualCurrencyAmount());
            out.writeInt(payment.getPayTime());
            out.writeInt(payment.getLevel());
            out.writeBoolean(payment.isFirstPayment());
        }
        out.writeInt(eventList.size());
        for (EventRecord event : eventList) {
            writeString(out, event.getEventId());
            out.writeLong(event.getDuration());
            out.writeLong(event.getOnlineDuration());
            Map<?, ?> params = event.getParams();
            // A null map writes a count of 0 and no pairs.
            out.writeInt(params == null ? 0 : params.size());
            if (params != null) {
                // Pairs come out in the map's own iteration order.
                for (Map.Entry<?, ?> param : params.entrySet()) {
                    writeString(out, String.valueOf(param.getKey()));
                    writeString(out, String.valueOf(param.getValue()));
                }
            }
        }
        out.writeInt(monitorList.size());
        for (OssRecord oss : monitorList) {
            writeString(out, oss.getMonitorName());
            writeString(out, oss.getCallerDesc());
            out.writeLong(oss.getCostTime());
            out.writeInt(oss.getSuccTimes());
            out.writeInt(oss.getFailTimes());
        }
        out.writeInt(errorReportList.size());
        for (ErrorRecord error : errorReportList) {
            out.writeInt(error.getErrorTime());
            writeString(out, error.getTitle());
            // Null content goes out as length 0 and no bytes, the layout BinaryReader.readBytes
            // reads back.
            byte[] content = error.getContent() == null ? new byte[0] : error.getContent();
            out.writeInt(content.length);
            out.write(content);
        }
        // Pushes everything through to the byte buffer before it is copied out.
        out.flush();
        return bytes.toByteArray();
    }

    public NoInfo getNoInfo() {
        return noInfo;
    }

    public void setNoInfo(NoInfo noInfo) {
        this.noInfo = noInfo;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public void setOnlineList(ArrayList<OnlineRecord> onlineList) {
        this.onlineList = onlineList;
    }

    public void setPaymentList(ArrayList<PaymentRecord> paymentList) {
        this.paymentList = paymentList;
    }

    public void setEventList(ArrayList<EventRecord> eventList) {
        this.eventList = eventList;
    }

    public void setMonitorList(ArrayList<OssRecord> monitorList) {
        this.monitorList = monitorList;
    }

    public void setErrorReportList(ArrayList<ErrorRecord> errorReportList) {
        this.errorReportList = errorReportList;
    }
}
