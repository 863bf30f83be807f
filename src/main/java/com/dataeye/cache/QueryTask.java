/*
 * Holds the arguments of one SQLiteDatabase.query call until the TaskQueue thread runs it.
 * runQuery puts the cursor in the inherited cursor field and returns it as the data the callback
 * is given.
 */
package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs the query and hands its cursor to the callback; QueueTask closes the cursor afterwards.
 */
class QueryTask extends QueueTask {

    private final String table;
    private final String[] columns;
    private final String selection;
    private final String[] selectionArgs;
    private final String groupBy;
    private final String having;
    private final String orderBy;
    private final String limit;

    QueryTask(String table, String[] columns, String selection, String[] selectionArgs,
              String groupBy, String having, String orderBy, String limit, CursorCallback callback) {
        this.table = table;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public Object runQuery(SQLiteDatabase database) {
        // Nulls follow SQLiteDatabase.query: null columns select every column, a null selection
        // selects all rows, and a null limit sets no limit.
        cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        return cursor;
    }
}
