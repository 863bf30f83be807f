/*
 * Runs one upload cycle as a CursorCallback on the database thread with the open database. It
 * first stores the current online session through CacheManager.reportLogin, then builds the record
 * and lets fillUploadData add the stored rows, send them and delete them on success.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.UploadRecord;

class UploadTask implements CursorCallback {

    private final Context appContext;

    UploadTask(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void handle(Object data, SQLiteDatabase database) {
        Logger.logError("[DCAgent.upload]：begin");
        CacheManager.reportLogin(System.currentTimeMillis());
        UploadRecord record = CacheManager.buildUploadData();
        CacheManager.fillUploadData(record, CacheManager
                .getInstance().getAccountId(), appContext, database);
    }
}
