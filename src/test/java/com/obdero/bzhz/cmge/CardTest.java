/*
 * Launches the Card activity under Robolectric and checks, through log lines and shadows, how it
 * lays out the engine views and forwards lifecycle calls to the platform, analytics and engine
 * music. It also covers the exit dialog and shares. setUp fakes GLES 2.0 support and clears Card's
 * static share time and controller, so an earlier test cannot throttle or reuse a share. The
 * WEIXIN app id is cleared before and after each test. Work done on the GL thread is checked by
 * polling the log with awaitLog.
 */
package com.obdero.bzhz.cmge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.obdero.platform.Platform;
import com.obdero.platform.PlatformCard;
import com.obdero.platform.PlatformExtraCfg;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Versions are encoded with the major number in the high 16 bits, so 0x20000 is GLES 2.0;
        // launchWithoutGles20Finishes lowers it to 0x10000.
        setGlEsVersion(0x20000);
        // A share within five seconds of the last one is dropped, so the last share time is reset
        // to 0.
        ReflectionHelpers.setStaticField(Card.class, "lastShareTime", 0L);
        ReflectionHelpers.setStaticField(Card.class, "controller", null);
        PlatformExtraCfg.WEIXIN_APPID = "";
    }

    @After
    public void tearDown() {
        PlatformExtraCfg.WEIXIN_APPID = "";
    }

    private void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** The log lines, as "tag: message". */
    static List<String> logs() {
        List<String> lines = new ArrayList<String>();
        // ShadowLog holds every line logged during the test, from any thread.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            lines.add(item.tag + ": " + item.msg);
        }
        return lines;
    }

    /** Waits for a log line written on another thread (the GL thread). */
    static boolean awaitLog(String line) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds in all, then checks one final time.
        for (int i = 0; i < 100 && !logs().contains(line); i++) {
            Thread.sleep(50);
        }
        return logs().contains(line);
    }

    @Test
    public void launchLaysOutTheEngineViewsAndSetsUpThePlatform() {
        // setup runs create, start, resume and visible in order.
        Card card = Robolectric.buildActivity(Card.class).setup().get();

        ViewGroup content = card.findViewById(android.R.id.content);
        // The content view's first child is a frame holding the edit text below the GL view.
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
        assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
        assertSame(card, Platform.getInstance().getActivity());
        List<String> logs = logs();
        assertTrue(logs.contains("UmengUpdateAgent: update: no newer version"));
        assertTrue(logs.contains("MobclickAgent: setSessionContinueMillis 60000"));
        assertTrue(logs.contains("Platform: onCreate"));
    }

    @Test
    public void launchWithoutGles20Finishes() {
        setGlEsVersion(0x10000);
        // create only: with GLES 1.0 the activity finishes after Platform.onCreate but before the
        // update check.
        Card card = Robolectric.buildActivity(Card.class).create().get();

        assertTrue(card.isFinishing());
        assertTrue(logs().contains("Platform: onCreate"));
        assertFalse(logs().contains("UmengUpdateAgent: update: no newer version"));
    }

    @Test
    public void lifecycleReachesPlatformAnalyticsAndEngineMusic() {
        ActivityController<Card> controller = Robolectric.buildActivity(Card.class).setup();
        ShadowLog.clear();

        // Every lifecycle step is run in turn, ending in destroy, and each listed receiver must
        // have logged its call.
        controller.pause().resume().saveInstanceState(new Bundle()).stop().restart().start()
                .configurationChange(new Configuration()).destroy();

        List<String> logs = logs();
        for (String line : new String[] { "MobclickAgent: onPause", "TalkingDataGA: onPause", "Platform: onPause",
                "helloworld: nativePauseMusic", "Cocos2dxGLSurfaceView: onResume", "MobclickAgent: onResume",
                "TalkingDataGA: onResume", "Platform: onResume", "helloworld: nativeResumeMusic",
                "Platform: onSaveInstanceState", "Platform: onStop", "Platform: onRestart", "Platform: onStart",
                "Platform: onConfigurationChanged", "Platform: onDestroy" }) {
            assertTrue(line, logs.contains(line));
        }
    }

    @Test
    public void lockedScreenKeepsTheGlViewPausedUntilFocus() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard report locked, so resume leaves the GL view
        // paused until the window gains focus.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        ActivityController<Card> controller = Robolectric.buildActivity(Card.class).setup();

        assertFalse(logs().contains("Cocos2dxGLSurfaceView: onResume"));
        assertTrue(logs().contains("Platform: onResume"));

        controller.windowFocusChanged(true);
        assertTrue(logs().contains("Cocos2dxGLSurfaceView: onResume"));
    }

    @Test
    public void backShowsExitDialogAndOkExitsOnTheGlThread() throws InterruptedException {
        Card card = Robolectric.buildActivity(Card.class).setup().get();

        // dispatchKeyEvent returns false for back, and the exit dialog is what it shows.
        assertFalse(card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出游戏吗?", shadowOf(dialog).getTitle());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK click posted; nativeExit is then logged from the
        // GL thread, so the test polls for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(awaitLog("helloworld: nativeExit"));
    }

    @Test
    public void exitDialogCancelRunsNothing() throws InterruptedException {
        Robolectric.buildActivity(Card.class).setup();
        // jniExitApp opens the same dialog from the native side; after cancel, no nativeExit is
        // logged within the five-second wait.
        Platform.jniExitApp();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(awaitLog("helloworld: nativeExit"));
    }

    @Test
    public void shareWithWeixinIdOffersWeixinWithRemoteLinkAndRewardsACompletedShare() {
        Card card = Robolectric.buildActivity(Card.class).setup().get();
        // With an app id set, the share config uses the URL stored under card_share_url, and the
        // panel lists the two WEIXIN targets before SINA and TENCENT. Item 2 is SINA, whose
        // completion with code 200 grants feedReward.
        PlatformExtraCfg.WEIXIN_APPID = "wx123";
        card.getSharedPreferences(MobclickAgent.PARAMS_FILE, Context.MODE_PRIVATE).edit()
                .putString("card_share_url", "http://remote/share").commit();

        PlatformCard.jniUMengShare("I won", "/nowhere.png", "");

        assertTrue(logs().contains("ShareConfig: WEIXIN appId=wx123 url=http://remote/share"));
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] { "WEIXIN_CIRCLE", "WEIXIN", "SINA", "TENCENT" },
                shadowOf(panel).getItems());
        shadowOf(panel).clickOnItem(2);
        assertTrue(logs().contains("Card: UmengShare.onComplete code=200"));
        assertTrue(logs().contains("helloworld: feedReward"));
    }

    @Test
    public void shareWithoutWeixinIdKeepsLinkAndDropsASecondShareWithinFiveSeconds() {
        Robolectric.buildActivity(Card.class).setup();

        // Without an app id, only SINA and TENCENT are offered, and the passed link x is kept.
        PlatformCard.jniUMengShare("I won", "/nowhere.png", "x");
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] { "SINA", "TENCENT" }, shadowOf(panel).getItems());
        assertTrue(logs().contains("Card: umengShare weixin: appid= finalUrl:x finalText:I won"));

        // A second share within five seconds opens no new panel.
        PlatformCard.jniUMengShare("again", "/nowhere.png", "x");
        assertSame(panel, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareCompletedWithOtherCodeGrantsNoReward() {
        // The listener is static, so it can be called without launching the activity; code 40000
        // is logged but grants no reward.
        SocializeListeners.SnsPostListener listener = ReflectionHelpers.getStaticField(Card.class, "mUmengListener");

        listener.onComplete(SHARE_MEDIA.SINA, 40000, new SocializeEntity());

        assertTrue(logs().contains("Card: UmengShare.onComplete code=40000"));
        assertFalse(logs().contains("helloworld: feedReward"));
    }

    @Test
    public void activityResultGoesToPlatformThenToTheSsoHandler() {
        Card card = Robolectric.buildActivity(Card.class).setup().get();
        PlatformCard.jniUMengShare("I won", "/nowhere.png", "x");
        ShadowLog.clear();

        // The QZone request code goes to Platform and then to the SSO handler that the share set
        // up; request code 1 reaches Platform only.
        card.onActivityResult(QZoneSsoHandler.REQUEST_CODE, -1, null);
        card.onActivityResult(1, -1, null);

        assertEquals(List.of("Platform: onActivityResult", "Card: onActivityResult:ssoHandler not nulll",
                "UMSsoHandler: QZoneSsoHandler authorizeCallBack " + QZoneSsoHandler.REQUEST_CODE + " -1",
                "Platform: onActivityResult"), logs());
    }
}
