/*
 * Runs the upload path against a local SyncServer, started before and stopped after each test, and
 * reads the packets it received as maps. Each check idles the queue first, since uploads run on
 * the TaskQueue thread. Tests cover what a successful upload deletes and marks, what a refused one
 * keeps, the failure limit, when an upload is due, and how the server's online config and the
 * cheapest address are applied.
 */
package com.dataeye.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dataeye.DCMonitor;
import com.dataeye.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Uploads to the stand-in sync server, and server switching from its online config. */
public class UploadTest extends CacheTestBase {

    private final SyncServer server = new SyncServer();

    @Before
    public void startServer() throws IOException {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<Map<String, Object>> received() {
        idle();
        return server.received();
    }

    private void recordEventPaymentAndMonitor() {
        DatabaseManager.getInstance().insertEventAsync("p1", "open", 0, "", Map.of("from", "menu"), 0);
        DatabaseManager.getInstance().insertPayment("p1", 3, "alipay", "gem100", 6.0, "CNY", 100, 1);
        DCMonitor.addMonitor("login", "main", true, 100);
    }

    @Test
    public void uploadPostsThePacketAndDeletesWhatTheServerTook() {
        start();
        // start alone sends one packet, the activation, carrying noAct; once it is accepted, no
        // activation remains unsent.
        assertEquals(1, received().size());
        assertTrue((Integer) received().get(0).get("noAct") > 0);
        assertFalse(CacheManager.getInstance().hasUnsentActivation());
        login("p1");
        recordEventPaymentAndMonitor();

        // The Login dispatch sends a second packet holding the account, the pending registration,
        // and the event, payment and monitor. Once the server accepts it, those rows are deleted
        // and the user row gets a sync time.
        EventNotifier.dispatchEvent(EventType.Login, context);

        Map<String, Object> packet = received().get(1);
        assertEquals("app1", packet.get("appId"));
        assertEquals("p1", packet.get("accountId"));
        assertTrue((Integer) packet.get("noReg") > 0);
        assertEquals("open", ((List<Map<String, Object>>) packet.get("events")).get(0).get("eventId"));
        assertEquals("gem100", ((List<Map<String, Object>>) packet.get("payments")).get(0).get("iapId"));
        assertEquals("login", ((List<Map<String, Object>>) packet.get("monitors")).get(0).get("monitorName"));
        assertEquals(List.of(), rows("select eventID from dataeye_event union all select iapID from dataeye_payment"
                + " union all select monitorName from dataeye_oss where monitorName='login'"));
        assertFalse(CacheManager.getInstance().isRegistrationPending());
        assertEquals(List.of("1"), rows("select count(*) from dataeye_user where syncTime>0"));
    }

    @Test
    public void aRefusedUploadKeepsTheRows() {
        start();
        login("p1");
        recordEventPaymentAndMonitor();
        // With status 500 the packet still arrives, but the event, payment and monitor rows and
        // the pending registration all stay.
        server.syncStatus = 500;

        EventNotifier.dispatchEvent(EventType.Login, context);

        assertEquals(2, received().size());
        assertEquals(List.of("open", "gem100", "login"), rows("select eventID from dataeye_event union all"
                + " select iapID from dataeye_payment union all select monitorName from dataeye_oss where monitorName='login'"));
        assertTrue(CacheManager.getInstance().isRegistrationPending());
    }

    @Test
    public void failureLimitStopsUploadsUntilANetworkChangeButNotACrash() {
        start();
        login("p1");
        // At seven failures the Login upload is skipped, so only the activation packet arrives. A
        // network change resets the count and uploads, and a crash uploads even at the limit.
        UploadSwitch.uploadFailCount = 7;

        EventNotifier.dispatchEvent(EventType.Login, context);
        assertEquals(1, received().size());
        EventNotifier.notifyNetworkChange(context);
        assertEquals(2, received().size());

        UploadSwitch.uploadFailCount = 7;
        EventNotifier.notifyCrash();
        assertEquals(3, received().size());
    }

    @Test
    public void withNothingPendingOnlyTheIntervalOrAPaymentUploads() {
        start();
        login("p1");
        EventNotifier.dispatchEvent(EventType.Login, context);
        assertEquals(2, received().size());

        // Right after an upload, an Event is not due, with or without a context. Backdating the
        // last upload by ten minutes, past the 180000 ms interval the base class sets, makes it
        // due.
        assertFalse(EventNotifier.shouldUpload(EventType.Event, null));
        assertFalse(EventNotifier.shouldUpload(EventType.Event, context));
        AgentUtils.saveLastUploadTime(context, System.currentTimeMillis() - 10 * 60 * 1000);
        assertTrue(EventNotifier.shouldUpload(EventType.Event, context));

        AgentUtils.markUploadTime(context);
        // A VirtualCurrency dispatch uploads even though the upload time was just marked.
        EventNotifier.dispatchEvent(EventType.VirtualCurrency, null);
        assertEquals(3, received().size());
    }

    @Test
    public void onlineConfigIsAppliedStoredReloadedAndTheCheapestAddressChosen() {
        // The server sends 300 s as the interval, read as 300000 ms, a retry count of 5, and a 600
        // s offset, so adjustByServerTime(1000) gives 1600 within 2.
        server.syncIntervalSeconds = 300;
        server.retryTime = 5;
        server.serverTimeOffsetSeconds = 600;
        server.mobileIps = List.of("a.example");
        server.telecomIps = List.of("b.example");
        start();

        UploadSwitch.requestOnlineConfig(context);
        assertEquals(300000, UploadSwitch.getSyncInterval());
        assertEquals(5, UploadSwitch.getRetryTime());
        assertEquals(1600, UploadSwitch.adjustByServerTime(1000), 2);

        // The values are reset in memory, then loadConfig brings back what requestOnlineConfig
        // stored.
        UploadSwitch.syncInterval = 180000;
        UploadSwitch.retryTime = 3;
        UploadSwitch.loadConfig(context);
        assertEquals(300000, UploadSwitch.getSyncInterval());
        assertEquals(5, UploadSwitch.getRetryTime());

        // The lowest recorded cost wins: b.example at 10 beats the default host at 50, then
        // a.example at 5 beats both.
        UploadSwitch.markUploadCost(context, UploadSwitch.defaultHost, 50);
        UploadSwitch.markUploadCost(context, "b.example", 10);
        assertEquals("b.example", UploadSwitch.chooseIp(context));
        UploadSwitch.markUploadCost(context, "a.example", 5);
        assertEquals("a.example", UploadSwitch.chooseIp(context));

        // With a 60 s offset, adjustByServerTime(1000) returns 1000 unchanged.
        server.serverTimeOffsetSeconds = 60;
        UploadSwitch.requestOnlineConfig(context);
        assertEquals(1000, UploadSwitch.adjustByServerTime(1000));
    }
}
