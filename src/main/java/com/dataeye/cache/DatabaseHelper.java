/*
 * Creates the seven cache tables in dataeye.db the first time SQLiteOpenHelper opens the file, and
 * later opens at the same version leave them as they are. Every table has an autoincrement _id,
 * and its integer columns default to 0, which the records read as not set or never reported.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache's schema. Each UNIQUE key is the row that an "insert or replace" (and its COALESCE
 * merge) replaces.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dataeye.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file on each open, and
     * onCreate runs only for a new file.
     */
    private static final int DB_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uID is unique, so each device id has one row.
        db.execSQL("create table dataeye_device(_id integer primary key autoincrement, appID text,"
                + " channelID text, uID text unique, resolution text, appVersion text, operSystem text,"
                + " brand text, ver text, actTime integer default 0, syncTime integer default 0)");
        // accoundID is unique, so each account has one row.
        db.execSQL("create table dataeye_user(_id integer primary key autoincrement, accoundID text unique,"
                + " accoundName text, accoundType integer default 0, regTime integer default 0,"
                + " gender integer default 0, age integer default 0, gameServer text, level integer default 0,"
                + " isFirstPayment integer default 0, syncTime integer default 0, tag text,"
                + " totalOnline integer default 0, lastOnline integer default 0)");
        // SQLite counts NULLs as distinct in a UNIQUE key, so a row whose accoundID, eventID or
        // type is null never replaces another row.
        db.execSQL("create table dataeye_event(_id integer primary key autoincrement, accoundID text,"
                + " eventID text, keyValue text, startTime integer default 0, endTime integer default 0,"
                + " type text, createTime integer default 0, duration integer default 0,"
                + " onlineDuration integer default 0, unique(accoundID, eventID, type))");
        // One row per account and order id.
        db.execSQL("create table dataeye_payment(_id integer primary key autoincrement, accoundID text,"
                + " orderID text, level integer default 0, iapID text, payType text, currencyAmount real,"
                + " virtualCurrencyAmount real, currencyType text, createTime integer default 0,"
                + " payTime integer default 0, isFirstPayment integer default 0, unique(accoundID, orderID))");
        // One row per account and login start.
        db.execSQL("create table dataeye_online(_id integer primary key autoincrement, accoundID text,"
                + " level integer default 0, onlineTime integer default 0, loginTime integer default 0,"
                + " isFirstLogin integer default 0, createTime integer default 0, unique(accoundID, loginTime))");
        // The same account, monitor and caller always meet the same row, which is the row a
        // monitor upsert merges into.
        db.execSQL("create table dataeye_oss(_id integer primary key autoincrement, accoundID text,"
                + " monitorName text, callerDesc1 text, costTime integer default 0, succTimes integer default 0,"
                + " failTimes integer default 0, createTime integer default 0,"
                + " unique(accoundID, monitorName, callerDesc1))");
        // No unique key, so each report adds a new row.
        db.execSQL("create table dataeye_error_report(_id integer primary key autoincrement,"
                + " errorTime integer default 0, title text, content text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
