/*
 * Filled only by readFrom, which takes the fields in declaration order: seven ints, then three
 * string lists. The getters hand back what was read.
 */
package com.dataeye.model;

import com.dataeye.binary.BinaryReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The sync server's online config: intervals in seconds, the retry count, the server's time in
 * seconds, the longest upload times (ms) per network, and the server addresses per carrier.
 */
public class UploadConfig {

    /**
     * Read as an int and widened to long, so the value always fits in an int.
     */
    private long syncInterval;
    private long minSyncInterval;
    private int retryTime;
    private long firstSyncInterval;
    private int serverTime;
    private int mobileMaxUploadTime;
    private int wifiMaxUploadTime;
    private ArrayList<String> mobileIps;
    private ArrayList<String> telecomIps;
    private ArrayList<String> unicomIps;

    /**
     * The order here must match the bytes exactly. A stream that ends early raises EOFException
     * from DataInputStream, and the fields read before that point stay set.
     */
    public void readFrom(BinaryReader reader) throws IOException {
        syncInterval = reader.readInt();
        minSyncInterval = reader.readInt();
        retryTime = reader.readInt();
        firstSyncInterval = reader.readInt();
        serverTime = reader.readInt();
        mobileMaxUploadTime = reader.readInt();
        wifiMaxUploadTime = reader.readInt();
        mobileIps = readList(reader);
        telecomIps = readList(reader);
        unicomIps = readList(reader);
    }

    /**
     * A count of 2 followed by two length-prefixed UTF strings gives a two-item list; a count of
     * zero or below gives an empty list.
     */
    private static ArrayList<String> readList(BinaryReader reader) throws IOException {
        int size = reader.readInt();
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            list.add(reader.readString());
        }
        return list;
    }

    public long getSyncInterval() {
        return syncInterval;
    }

    public long getMinSyncInterval() {
        return minSyncInterval;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public long getFirstSyncInterval() {
        return firstSyncInterval;
    }

    public int getServerTime() {
        return serverTime;
    }

    public int getMobileMaxUploadTime() {
        return mobileMaxUploadTime;
    }

    public int getWifiMaxUploadTime() {
        return wifiMaxUploadTime;
    }

    /**
     * Returns the stored list itself, so changes made to it show in this object.
     */
    public ArrayList<String> getMobileIps() {
        return mobileIps;
    }

    public ArrayList<String> getTelecomIps() {
        return telecomIps;
    }

    public ArrayList<String> getUnicomIps() {
        return unicomIps;
    }
}
