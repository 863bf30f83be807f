/*
 * Runs one SQL statement that returns no rows, with or without bind arguments. It then hands the
 * same open database to the optional DbTask for follow-up work before QueueTask closes it.
 */
package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

class SqlTask extends QueueTask {

    private Object[] args;
    private String sql;
    private DbTask sqlCallback;

    public SqlTask(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    public SqlTask(String sql, Object[] args, DbTask callback) {
        this.sql = sql;
        this.args = args;
        this.sqlCallback = callback;
    }

    @Override
    public Object runQuery(SQLiteDatabase database) {
        if (args == null) {
            database.execSQL(sql);
        } else {
            database.execSQL(sql, args);
        }
        if (sqlCallback != null) {
            sqlCallback.apply(database);
        }
        // Always returns null, so a CursorCallback set on this task receives no data.
        return null;
    }
}
