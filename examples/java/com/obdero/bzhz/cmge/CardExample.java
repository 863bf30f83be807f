/*
 * Launches Card on a device whose ActivityManager reports the GLES version set first, then lists
 * the views in its root layout and cycles pause and resume. After that it drives the Back dialog
 * to its OK button. The engine's calls are read back from log messages under one tag, and the last
 * step polls them because the exit call can land after the main looper is drained.
 */
package com.obdero.bzhz.cmge;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part for the game: a device with GLES 2.0 launches Card, pauses and resumes it,
 * presses Back and confirms the exit dialog. Prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class CardExample {

    @Test
    public void run() throws InterruptedException {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        // Set before buildActivity(), so the configuration is in place for the whole launch.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);

        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<Card> controller = Robolectric.buildActivity(Card.class).setup();
        Card card = controller.get();
        // Child 0 of the content frame is the root view Card placed, and the loop below prints its
        // children's class names.
        ViewGroup frame = (ViewGroup) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Card launched, views laid out:");
        for (int i = 0; i < frame.getChildCount(); i++) {
            System.out.println("  " + frame.getChildAt(i).getClass().getSimpleName());
        }

        controller.pause().resume();
        // Only the key-down event is sent, with no matching key-up.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The most recent dialog shown in this test; null if Back showed none, and the next line
        // would then throw.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Back pressed, dialog shown: " + shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 100 times at 50 ms, about 5 s, and stops as soon as "nativeExit" shows up
        // in the log.
        for (int i = 0; i < 100 && !nativeCalls().contains("nativeExit"); i++) {
            Thread.sleep(50);
        }
        System.out.println("OK pressed. Calls the engine received: " + nativeCalls());
    }

    /**
     * Joins every message logged under the tag, in log order, with ", "; the result is an empty
     * string when nothing has been logged yet.
     */
    private static String nativeCalls() {
        StringBuilder calls = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("helloworld")) {
            calls.append(calls.length() == 0 ? "" : ", ").append(item.msg);
        }
        return calls.toString();
    }
}
