/*
 * Drives the cache from outside under Robolectric, in the order the calls need: the sync server
 * and the stored app id come first, then DatabaseManager before CacheManager, and only after that
 * DatabaseManager.getInstance(). Work handed to the TaskQueue thread does not run by itself here,
 * because each idle() call drains that thread's looper, so results show up only after one.
 */
package com.dataeye.cache;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dataeye.DCAgent;
import com.dataeye.DCMonitor;
import com.dataeye.server.SyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The analytics cache as its caller uses it: starts the stand-in sync server and the cache, logs a
 * player in, records events, a payment and a monitor, uploads, and prints what the server received
 * and what is left in the tables.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Test
    public void run() throws Exception {
        // Started before any init, so anything the cache posts during the run has a server to
        // reach.
        SyncServer server = new SyncServer();
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // Stored before the managers are initialised, so they can find the app id and channel from
        // the start.
        AgentUtils.saveAppIdAndChannel(context, "demo-app", "demo-channel");
        DatabaseManager.init(context);
        CacheManager.init(context);
        // Lets whatever init queued on the TaskQueue thread finish before the instance is used.
        idle();
        DatabaseManager db = DatabaseManager.getInstance();

        // UserRecord.getCurrentOnlineTime adds the time since this moment only while it is above
        // zero, so it is set before the player is loaded.
        DCAgent.lastLoginTime = System.currentTimeMillis();
        db.loadUser("player1");
        idle();
        db.insertEventAsync("player1", "open_shop", 0, "", Map.of("from", "menu"), 0);
        db.insertEventAsync("player1", "win", 0, "", Map.of("score", "120"), 0);
        // Called twice with the same account and event.
        db.incrementEventCount("player1", "tap");
        db.incrementEventCount("player1", "tap");
        db.insertPayment("player1", 3, "alipay", "gem100", 6.0, "CNY", 100, 1);
        // Upserts one success costing 250 ms into the row for this account, monitor and caller.
        DCMonitor.addMonitor("load_level", "main", true, 250);
        EventNotifier.dispatchEvent(EventType.VirtualCurrency, context);
        // Without this drain, the asynchronous inserts and the upload would still be queued when
        // the output below is read.
        idle();

        System.out.println("The sync server received " + server.received().size() + " packet(s):");
        for (Map<String, Object> packet : server.received()) {
            System.out.println("  " + packet);
        }
        SQLiteDatabase tables = DatabaseManager.getDbHelper().getReadableDatabase();
        System.out.println("Left in the tables:");
        for (String table : new String[] { "dataeye_event", "dataeye_payment", "dataeye_oss", "dataeye_online" }) {
            // With null arguments rawQuery returns every row, and getCount() on the fresh cursor
            // gives the row count before the cursor is walked.
            Cursor cursor = tables.rawQuery("select * from " + table, null);
            System.out.println("  " + table + ": " + cursor.getCount() + " row(s)");
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString gives the text form of numeric columns too, so each row prints as
                    // column=value pairs.
                    row.append(i == 0 ? "" : ", ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                System.out.println("    " + row);
            }
            // Closed for each table, so the loop leaves no cursor open.
            cursor.close();
        }
        server.stop();
    }

    /**
     * Runs every task already posted to the TaskQueue thread's looper and returns once none is
     * left.
     */
    private static void idle() {
        shadowOf(TaskQueue.getThread().getLooper()).idle();
    }
}
