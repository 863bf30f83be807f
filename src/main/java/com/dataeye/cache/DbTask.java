package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs after a SqlTask's statement, on the same database.
 */
interface DbTask {
    void apply(SQLiteDatabase db);
}
