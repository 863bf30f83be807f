/*
 * Drives the recording side of the cache through the real DatabaseManager, CacheManager,
 * CrashHandler and EventNotifier, then checks the tables and session they leave behind. Each test
 * calls start, usually login, then the API under test. It reads results through rows, db or
 * session, and each of these idles the queue thread first, so asynchronous writes have finished.
 * Restart cases clear the singletons between two starts to check what survives in the tables and
 * preferences.
 */
package com.dataeye.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dataeye.DCAgent;
import com.dataeye.DCMonitor;
import com.dataeye.model.ErrorRecord;
import com.dataeye.model.EventRecord;
import com.dataeye.model.PaymentRecord;
import com.dataeye.model.UserRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Start, device, account, events, payments, monitors, crash, online time, logout. */
public class RecordingTest extends CacheTestBase {

    /**
     * Returns the writable database so tests can alter rows directly, after idling so it already
     * holds every queued write.
     */
    private SQLiteDatabase db() {
        idle();
        return DatabaseManager.getDbHelper().getWritableDatabase();
    }

    /**
     * Idles first so the session reflects every queued update.
     */
    private UserRecord session() {
        idle();
        return CacheManager.getInstance().getSessionInfo();
    }

    @Test
    public void startCreatesTheDeviceOnceAndKeepsItsUidAcrossRestarts() {
        start();
        List<String> device = rows("select uID, appID, channelID, syncTime from dataeye_device");
        String uid = CacheManager.getInstance().getDeviceInfo().getUid();
        // syncTime stays 0 because no upload has happened yet, and the activation stays unsent.
        assertEquals(List.of(uid + "|app1|channel1|0"), device);
        assertEquals(32, uid.length());
        assertTrue(CacheManager.getInstance().hasUnsentActivation());

        restart();
        start();
        assertEquals(device, rows("select uID, appID, channelID, syncTime from dataeye_device"));
        assertEquals(uid, CacheManager.getInstance().getDeviceInfo().getUid());

        // Even with the device row deleted and DC_UID_ActTime blanked, the same uid comes back
        // after restart, and the activation counts as unsent again.
        db().execSQL("delete from dataeye_device");
        PreferenceUtil.putString(context, "DC_UID_ActTime", "");
        restart();
        start();
        assertEquals(uid, CacheManager.getInstance().getDeviceInfo().getUid());
        assertTrue(CacheManager.getInstance().hasUnsentActivation());
    }

    @Test
    public void startRefusesWithoutAppIdAndOtherwiseReadsTheManifest() {
        DatabaseManager.init(context);
        // No app id was saved and the manifest has none, so init throws.
        assertThrows(RuntimeException.class, () -> CacheManager.init(context));

        restart();
        // Robolectric's mutable package info lets the test add the DC_APPID and DC_CHANNEL
        // meta-data that init falls back to.
        Bundle metaData = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.putString("DC_APPID", "manifestApp");
        metaData.putString("DC_CHANNEL", "manifestChannel");
        DatabaseManager.init(context);
        CacheManager.init(context);
        assertEquals(List.of("manifestApp|manifestChannel"), rows("select appID, channelID from dataeye_device"));
    }

    @Test
    public void loadUserRegistersOnceAndRestoresTheAccountAfterRestart() {
        start();
        login("p1");
        assertEquals("p1", session().getAccountId());
        assertTrue(session().getRegTime() > 0);
        assertTrue(CacheManager.getInstance().isRegistrationPending());

        // The session is saved and the user row is set to 100 total and 30 last online. After
        // restart, the login adds the last session into the total, 100 + 30 = 130, and lastOnline
        // drops to 0.
        CacheManager.getInstance().saveSessionInfo(db());
        db().execSQL("update dataeye_user set totalOnline=100, lastOnline=30");
        restart();
        start();
        login("p1");

        // p1 already has a stored row, so the second login leaves no registration pending.
        assertFalse(CacheManager.getInstance().isRegistrationPending());
        assertEquals(130, session().getTotalOnline());
        assertEquals(List.of("130|0"), rows("select totalOnline, lastOnline from dataeye_user"));
    }

    @Test
    public void profileUpdatesAndTagsReachTheRowAndTheSession() {
        start();
        login("p1");
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.updateAccountName("p1", "Ann");
        dm.updateAccountType("p1", 2);
        dm.updateGender("p1", 1);
        dm.updateAge("p1", 30);
        dm.updateGameServer("p1", "s9");
        dm.updateLevel("p1", 7);
        dm.addUserTag("p1", "a");
        dm.addUserTag("p1", "b");
        // Adding a twice stores it once; tags are kept wrapped in commas, giving ",a,b,", and
        // removing a leaves ",b,".
        dm.addUserTag("p1", "a");

        assertEquals(List.of("Ann|2|1|30|s9|7|,a,b,"),
                rows("select accoundName, accoundType, gender, age, gameServer, level, tag from dataeye_user"));
        dm.removeUserTag("p1", "a");
        assertEquals(List.of(",b,"), rows("select tag from dataeye_user"));
        assertEquals(",b,", session().getTag());
    }

    private Map<String, EventRecord> queryEvents() {
        // Keyed by event id, so the size check in the test relies on each id appearing once.
        Map<String, EventRecord> events = new HashMap<String, EventRecord>();
        for (Object event : DatabaseManager.getInstance().queryEvents("p1", db())) {
            events.put(((EventRecord) event).getEventId(), (EventRecord) event);
        }
        return events;
    }

    @Test
    public void eventsAreCountedMergedEndedAndClosedWithLevels() {
        start();
        login("p1");
        DatabaseManager dm = DatabaseManager.getInstance();
        int now = AgentUtils.currentTimeSeconds();
        // open (time 0) keeps its params as given. tap counted twice for p1 becomes one row with
        // count 2, while p2's single tap is a separate row whose duration column holds 1. battle
        // merges b=2 over a=1,b=1. quest is ended. stage is started at level 3 and closed at level
        // 5. running is started but never ended.
        dm.insertEventAsync("p1", "open", 0, "", Map.of("from", "menu"), 0);
        dm.incrementEventCount("p1", "tap");
        dm.incrementEventCount("p1", "tap");
        dm.incrementEventCount("p2", "tap");
        dm.insertEventAsync("p1", "battle", now, "", Map.of("a", "1", "b", "1"), 0);
        dm.updateEventParams("p1", "battle", Map.of("b", "2"), "");
        dm.insertEventAsync("p1", "quest", now, "", null, 0);
        dm.endEvent("p1", "quest", null);
        dm.insertEventAsync("p1", "stage", now, "3", null, 0);
        dm.loadEventAndCallback("p1", "stage", 5);
        dm.insertEventAsync("p1", "running", now, "", null, 0);

        Map<String, EventRecord> events = queryEvents();
        assertEquals(Map.of("from", "menu"), events.get("open").getParams());
        assertEquals(Map.of(SelfKeys.countKey, "2"), events.get("tap").getParams());
        assertEquals(Map.of("a", "1", "b", "2"), events.get("battle").getParams());
        assertTrue(events.containsKey("quest"));
        assertEquals(Map.of("startLevel", "3", "endLevel", "5"), events.get("stage").getParams());
        assertFalse(events.containsKey("running"));
        // Five rows: open, tap, battle, quest and stage. The unfinished running event is not
        // returned.
        assertEquals(5, events.size());
        assertEquals(List.of("1"), rows("select duration from dataeye_event where accoundID=?", "p2"));
    }

    @Test
    public void mergeOverMalformedStoredParamsKeepsOnlyTheNewOnes() {
        start();
        login("p1");
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.insertEventAsync("p1", "battle", AgentUtils.currentTimeSeconds(), "", Map.of("a", "1"), 0);
        idle();
        // The stored params are corrupted after idle has flushed the insert, so the merge starts
        // from nothing and keeps only b=2.
        db().execSQL("update dataeye_event set keyValue='{broken'");
        dm.updateEventParams("p1", "battle", Map.of("b", "2"), "");

        assertEquals(Map.of("b", "2"), queryEvents().get("battle").getParams());
    }

    @Test
    public void onlyPaidPaymentsAreQueried() {
        start();
        login("p1");
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.insertPayment("p1", 3, "alipay", "gem100", 6.0, "CNY", 100, 1);
        // The payment from insertPaymentRecord is left out of the query until updatePaymentPaid is
        // called for its order o1.
        dm.insertPaymentRecord("p1", "o1", 3, "alipay", "gem500", 30.0, "CNY", 500);

        List<PaymentRecord> paid = dm.queryPayments("p1", db());
        assertEquals(1, paid.size());
        assertEquals("gem100", paid.get(0).getIapId());
        dm.updatePaymentPaid("p1", "o1", 0);
        assertEquals(2, dm.queryPayments("p1", db()).size());
    }

    @Test
    public void monitorsAddUpPerNameAndCaller() {
        start();
        login("p1");
        // Rows are kept per monitor name and caller. main gets 2 successes, 1 failure and cost 100
        // + 50 + 20 = 170; other gets 1 success and cost 5.
        DCMonitor.addMonitor("login", "main", true, 100);
        DCMonitor.addMonitor("login", "main", true, 50);
        DCMonitor.addMonitor("login", "main", false, 20);
        DCMonitor.addMonitor("login", "other", true, 5);

        assertEquals(List.of("main|2|1|170", "other|1|0|5"), rows("select callerDesc1, succTimes, failTimes,"
                + " costTime from dataeye_oss where accoundID='p1' and monitorName='login' order by callerDesc1"));
    }

    @Test
    public void crashIsStoredCompressedAndHandedOn() throws Exception {
        start();
        List<Throwable> handedOn = new ArrayList<Throwable>();
        // The recording handler is installed first, so it is the one CrashHandler hands the
        // throwable on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        CrashHandler.install(Robolectric.buildActivity(Activity.class).get());
        RuntimeException boom = new RuntimeException("boom");

        // The installed handler is called directly instead of throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        assertEquals(List.of(boom), handedOn);
        List<ErrorRecord> reports = DatabaseManager.getInstance().loadErrorReports(db());
        assertEquals("java.lang.RuntimeException: boom", reports.get(0).getTitle());
        // The stored content is gzip-compressed; once decompressed it is the stack trace text,
        // starting with the exception line.
        String trace = new String(ZipBase64Util.gzipDecompress(reports.get(0).getContent()), "UTF-8");
        assertTrue(trace.startsWith("java.lang.RuntimeException: boom\n\tat "));
    }

    @Test
    public void reportLoginRecordsTheSessionAndOnlineTimeRollsOver() {
        start();
        login("p1");
        // Now is rounded down to a whole second so the expected loginTime in seconds is exact.
        // With login set 60000 ms earlier, reportLogin stores 61 as online time and now/1000 - 60
        // as loginTime.
        long now = System.currentTimeMillis() / 1000 * 1000;
        DCAgent.lastLoginTime = now - 60000;

        CacheManager.reportLogin(now);

        assertEquals(List.of("61|" + (now / 1000 - 60) + "|1"),
                rows("select onlineTime, loginTime, isFirstLogin from dataeye_online"));
        assertEquals(List.of("61"), rows("select lastOnline from dataeye_user"));
        assertEquals(61, session().getLastOnline());
        // Moves lastOnline into totalOnline, 0 + 61 = 61, and sets lastOnline to 0 in both the row
        // and the session.
        DatabaseManager.getInstance().accumulateOnlineTime("p1");
        assertEquals(List.of("61|0"), rows("select totalOnline, lastOnline from dataeye_user"));
        assertEquals(61, session().getTotalOnline());
        assertEquals(0, session().getLastOnline());
    }

    @Test
    public void logoutClearsSessionAndQueueAndNetworkChangeClearsFailures() {
        start();
        login("p1");
        CacheManager.getInstance().saveDeviceInfo(context, db());
        CacheManager.getInstance().saveSessionInfo(db());
        // One event is queued without a context; the Logout dispatch then empties the queue and
        // clears the account id.
        EventNotifier.dispatchEvent(EventType.Event, null);
        Collection<?> queue = ReflectionHelpers.getStaticField(EventNotifier.class, "eventQueue");
        assertEquals(1, queue.size());

        EventNotifier.dispatchEvent(EventType.Logout, context);
        assertTrue(queue.isEmpty());
        assertEquals("", CacheManager.getInstance().getAccountId());

        // Seven failures make shouldSwitchIp true, and a network change resets the count.
        UploadSwitch.uploadFailCount = 7;
        assertTrue(UploadSwitch.shouldSwitchIp());
        EventNotifier.notifyNetworkChange(context);
        assertFalse(UploadSwitch.shouldSwitchIp());
    }
}
