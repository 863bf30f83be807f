/*
 * Base class for the cache tests. Before each test it stops the TaskQueue HandlerThread, clears
 * the static singletons and upload counters, and resets the sync settings, so each test starts
 * like a fresh process. Tests then call start, which saves an app id and channel and inits
 * DatabaseManager before CacheManager, and login, which loads an account. Each helper idles the
 * queue thread, so work posted there has finished before the test reads results. The default crash
 * handler saved before each test is put back after it.
 */
package com.dataeye.cache;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;

import com.dataeye.DCAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts the cache as its caller does, and reads the tables once the TaskQueue thread is idle. */
@RunWith(RobolectricTestRunner.class)
public abstract class CacheTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void resetLibrary() {
        // Saved first because tests that install CrashHandler replace the default handler, and
        // restoreCrashHandler puts this one back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        HandlerThread thread = ReflectionHelpers.getStaticField(TaskQueue.class, "handlerThread");
        // Quits any queue thread left by the previous test before its fields are cleared.
        if (thread != null) {
            thread.quit();
        }
        ReflectionHelpers.setStaticField(TaskQueue.class, "handlerThread", null);
        ReflectionHelpers.setStaticField(TaskQueue.class, "handler", null);
        // The pending count is reset along with the thread, so nothing counted by an earlier test
        // carries over.
        TaskQueue.pendingCount.set(0);
        ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(EventNotifier.class, "uploadPending", false);
        ReflectionHelpers.setStaticField(UploadSwitch.class, "timeDistance", 0);
        UploadSwitch.syncInterval = 180000;
        UploadSwitch.retryTime = 3;
        UploadSwitch.firstSyncInterval = 60000L;
        UploadSwitch.uploadFailCount = 0;
        // Zero means no login has been recorded yet; login sets it again.
        DCAgent.lastLoginTime = 0;
        restart();
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Forgets the running cache, as a new process would; the files and tables stay. */
    protected void restart() {
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    protected void start() {
        // Without a saved app id, CacheManager.init throws unless the manifest supplies one, so
        // the id is saved before either init runs.
        AgentUtils.saveAppIdAndChannel(context, "app1", "channel1");
        DatabaseManager.init(context);
        CacheManager.init(context);
        // Runs the tasks that init posted, so the device row already exists when the test reads
        // it.
        idle();
    }

    protected void login(String accountId) {
        // Set before loadUser so the session has a login timestamp, as a real login would.
        DCAgent.lastLoginTime = System.currentTimeMillis();
        DatabaseManager.getInstance().loadUser(accountId);
        idle();
    }

    protected void idle() {
        // Robolectric's shadow looper runs the tasks already queued on the TaskQueue looper and
        // returns once it is idle, which makes the asynchronous writes visible to the test.
        shadowOf(TaskQueue.getThread().getLooper()).idle();
    }

    /** The rows of a query, each as its columns' text joined by '|'. */
    protected List<String> rows(String sql, String... args) {
        // Idling first lets queued writes reach the database before the query reads it.
        idle();
        Cursor cursor = DatabaseManager.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A null column reads as null and appends as the text "null"; for example, columns
                // a and 2 give "a|2".
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }
}
