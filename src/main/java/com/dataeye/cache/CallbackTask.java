package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands the callback the open database and no data.
 */
class CallbackTask extends QueueTask {

    CallbackTask(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object runQuery(SQLiteDatabase database) {
        // No data; the callback does its own work on the database.
        return null;
    }
}
