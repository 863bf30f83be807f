/*
 * Base for work run on TaskQueue's handler thread. run opens the writable database, calls runQuery
 * and passes its result to the optional callback, then closes the database and any cursor a
 * subclass stored. The finally block also lowers TaskQueue.pendingCount, releasing the slot
 * reserved when the task was posted, even when no helper exists or the work throws.
 */
package com.dataeye.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class QueueTask implements Runnable {

    protected Cursor cursor;
    protected SQLiteDatabase database;
    public CursorCallback callback;

    /**
     * Runs with an open database; the returned value goes to the callback, or is discarded when
     * there is none.
     */
    public abstract Object runQuery(SQLiteDatabase database);

    public void closeResources(SQLiteDatabase database, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void run() {
        try {
            DatabaseHelper helper = DatabaseManager.getDbHelper();
            if (helper == null) {
                return;
            }
            database = helper.getWritableDatabase();
            // The callback runs before the finally block closes the database, so it must finish
            // all its database work before returning.
            if (callback != null) {
                callback.handle(runQuery(database), database);
            } else {
                runQuery(database);
            }
        } catch (Throwable e) {
            // Errors are printed and swallowed, so a failing task does not propagate out of the
            // handler thread.
            e.printStackTrace();
        } finally {
            TaskQueue.pendingCount.decrementAndGet();
            closeResources(database, cursor);
        }
    }
}
