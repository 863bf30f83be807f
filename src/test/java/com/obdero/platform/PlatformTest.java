/*
 * Robolectric tests of the static jni entry points on Platform and PlatformCard, first with no
 * platform created and then after the Card activity has been built and set up. Before every test
 * the static mPlatform is cleared and the device reports GL ES 2.0, so each test builds its own
 * platform or sees none. Results are checked through return values and through log lines captured
 * by ShadowLog, found by tag and matched on the whole message. The analytics libraries here log
 * each call, so event delivery is asserted by their log tags.
 */
package com.obdero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obdero.bzhz.cmge.Card;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;

/** The engine's calls into Platform and PlatformCard, made after Card has launched. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void launchCard() {
        // Clearing the static mPlatform keeps a platform built by an earlier test from answering
        // in this one.
        ReflectionHelpers.setStaticField(Platform.class, "mPlatform", null);
        // The ActivityManager shadow reports GL ES 2.0 (major version in the upper 16 bits, so
        // 0x20000) to the activity setup that follows in the tests.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    private static List<ShadowLog.LogItem> platformLogs() {
        return ShadowLog.getLogsForTag("Platform");
    }

    /**
     * The message must match exactly, not as a substring, so "onBuy" does not match "[productId]
     * p1"; any entry under the tag counts, whatever its position.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void jniCallsBeforeThePlatformExistsAnswerDefaults() {
        // With no platform and no Card, the calls must return false and "" without throwing and
        // without logging anything under Platform.
        assertFalse(Platform.jniIsLogined());
        assertEquals("", Platform.jniGetLoginUid());
        Platform.jniLogin();
        Platform.jniBuy("k=v");
        Platform.jniExitApp();
        assertTrue(platformLogs().isEmpty());
    }

    @Test
    public void jniCallsReachTheFactoryPlatform() {
        Robolectric.buildActivity(Card.class).setup();

        assertFalse(Platform.jniIsLogined());
        assertEquals("", Platform.jniGetLoginUid());
        Platform.jniLogin();
        Platform.jniSwitchAccount();
        Platform.jniUserCenter();
        Platform.jniShowBBS();
        // The buy string is pipe-separated key=value pairs; each pair is expected in the log as
        // "[key] value".
        Platform.jniBuy("productId=p1|price=6");
        Platform.jniExitApp();

        // Order is not checked, only that each message was logged at least once under the Platform
        // tag.
        for (String msg : new String[] { "isLogined", "getLoginUid", "onLogin", "onSwitchAccount", "onUserCenter",
                "onBBS", "[productId] p1", "[price] 6", "onBuy", "onExitApp" }) {
            assertTrue(msg, logged("Platform", msg));
        }
        // Exiting is expected to leave a confirmation dialog as the latest alert dialog, titled
        // with the question whether to quit the game.
        assertEquals("确认退出游戏吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void buyInfoSkipsMalformedPiecesAndKeepsTheLastDuplicate() {
        // Traced: "=x" has an empty key and "noequals" has no '=', so both are dropped; a=1 then
        // a=2 leaves a=2; "b=c=d" keeps only "c", the text between the first and second '='; "e="
        // has no value and is dropped.
        Map<String, String> map = ReflectionHelpers.callStaticMethod(Platform.class, "getBuyInfoMap",
                ClassParameter.from(String.class, "=x|noequals|a=1|a=2|b=c=d|e="));

        assertEquals(Map.of("a", "2", "b", "c"), map);
    }

    @Test
    public void extraConfigReadsTheSettingsClassAndMissingKeysGiveNull() {
        // The field is put back to "" afterwards so later tests see the default; an unknown field
        // name, and any key given to getConfig, must give null.
        PlatformExtraCfg.WEIXIN_APPID = "wx1";
        assertEquals("wx1", Platform.getExtraConfig("WEIXIN_APPID"));
        PlatformExtraCfg.WEIXIN_APPID = "";
        assertNull(Platform.getExtraConfig("NO_SUCH_KEY"));
        assertNull(Platform.getConfig("ANY_KEY"));
    }

    @Test
    public void statsInfoAndChannelsComeFromBuildAndManifest() {
        Robolectric.buildActivity(Card.class).setup();

        // Code 1 is expected to give the device model and 2 the channel "cmge"; code 0 gives "",
        // and the account channel is 1.
        assertEquals(Build.MODEL, PlatformCard.jniGetStatsInfo(1));
        assertEquals("cmge", PlatformCard.jniGetStatsInfo(2));
        assertEquals("", PlatformCard.jniGetStatsInfo(0));
        assertEquals(1, PlatformCard.jniGetAccountChannel());
    }

    @Test
    public void deviceIdComesFromTelephonyOrIsEmpty() {
        Robolectric.buildActivity(Card.class).setup();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Before a device id is set on the shadow, the expected answer is "", not null; once it is
        // set, the same id comes back unchanged.
        assertEquals("", PlatformCard.jniGetDeviceId());
        shadowOf(tm).setDeviceId("864590030123456");
        assertEquals("864590030123456", PlatformCard.jniGetDeviceId());
    }

    @Test
    public void networkStateIsOneWhenConnectedAndZeroWhenNot() {
        Robolectric.buildActivity(Card.class).setup();

        // Robolectric's default ConnectivityManager reports a connected network, so the state
        // starts at 1.
        assertEquals(1, PlatformCard.jniGetNetworkState());
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removing the mobile network and marking wifi disconnected leaves nothing connected, so
        // the state must fall to 0.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, PlatformCard.jniGetNetworkState());
    }

    @Test
    public void remoteConfigReadsOnlineParametersAndEventsReachBothAnalytics() {
        Robolectric.buildActivity(Card.class).setup();
        // The Umeng library answers online parameters from this SharedPreferences file, so this
        // entry is what jniGetRemoteConfig reads back; commit writes synchronously, so the value
        // is in place before the read.
        app.getSharedPreferences(MobclickAgent.PARAMS_FILE, Context.MODE_PRIVATE).edit()
                .putString("notice", "hello").commit();

        assertEquals("hello", PlatformCard.jniGetRemoteConfig("notice"));
        // A key absent from the file must give "", although getConfigParams returns null for it.
        assertEquals("", PlatformCard.jniGetRemoteConfig("missing"));
        PlatformCard.jniUMengEvent("win");
        PlatformCard.jniOpenURL();
        PlatformCard.jniShowTalkBox();
        // One jniUMengEvent call is expected to reach both analytics libraries, each logging
        // "onEvent win" under its own tag.
        assertTrue(logged("MobclickAgent", "onEvent win"));
        assertTrue(logged("TalkingDataGA", "onEvent win"));
        assertTrue(logged("PlatformCard", "jniOpenURL"));
        assertTrue(logged("PlatformCard", "jniShowTalkBox"));
    }
}
