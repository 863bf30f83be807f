/*
 * Serializes database work on one lazily started HandlerThread. Each post method wraps its
 * arguments in a task and posts it to a Handler on that thread's looper, so tasks run one at a
 * time in posting order. pendingCount caps the backlog at maxPending: isFull reserves a slot
 * before posting and the task releases it when it ends. Once 25 tasks are waiting or running, new
 * ones are dropped with only a log line.
 */
package com.dataeye.cache;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskQueue {
    /**
     * Count of posted tasks not yet finished; isFull raises it and each QueueTask lowers it when
     * it ends.
     */
    static AtomicInteger pendingCount = new AtomicInteger(0);
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;
    private static int maxPending = 25;

    /**
     * Creates the thread on first use and starts it if it is not alive. A thread that has already
     * ended cannot be started again, so start then throws and null is returned.
     */
    public static HandlerThread getThread() {
        try {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("handler");
            }
            if (handlerThread != null && !handlerThread.isAlive()) {
                handlerThread.start();
            }
            return handlerThread;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the queue is full the callback is dropped without ever running.
     */
    public static void postCallback(CursorCallback callback) {
        if (isFull()) {
            return;
        }
        getHandler().post(new CallbackTask(callback));
    }

    public static void postSql(String sql, Object[] bindValues) {
        if (isFull()) {
            return;
        }
        getHandler().post(new SqlTask(sql, bindValues));
    }

    public static void postSqlCallback(String sql, Object[] bindValues,
                                       DbTask dbTask) {
        if (isFull()) {
            return;
        }
        getHandler().post(new SqlTask(sql, bindValues, dbTask));
    }

    public static void postQuery(String table,
                                  String[] columns,
                                  final String selection,
                                  String[] selectionArgs,
                                  final String groupBy,
                                  final String having,
                                  final String sortOrder,
                                  String limit,
                                  CursorCallback callback
    ) {
        if (isFull()) {
            return;
        }
        getHandler().post(
                new QueryTask(table, columns, selection,
                        selectionArgs, groupBy, having, sortOrder, limit,
                        callback));
    }

    /**
     * Built once on the worker thread's looper, and later calls reuse it.
     */
    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getThread().getLooper());
        }
        return handler;
    }

    /**
     * Checks and reserves in one step, so a false result has already raised pendingCount and must
     * be followed by a post whose task lowers it again. For example, with 24 pending the call
     * returns false and leaves 25, and the next call returns true.
     */
    private static boolean isFull() {
        if (pendingCount.intValue() >= maxPending) {
            Logger.logInfo("[DCAgent.HadlerQueue],limited");
            return true;
        }
        pendingCount.incrementAndGet();
        return false;
    }
}
