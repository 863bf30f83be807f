package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work run on the TaskQueue thread with an open database; data is the query's cursor for a
 * QueryTask and null for a CallbackTask.
 */
interface CursorCallback {
    /**
     * The cursor and the database are both closed after handle returns; neither may be kept.
     */
    void handle(Object data, SQLiteDatabase db);
}
