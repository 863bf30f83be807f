/*
 * Stand-in for the cocos2d-x engine's Java activity (the engine itself is native and not rebuilt).
 * It only keeps the package name that the game hands it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    private static String packageName;

    protected void setPackageName(String packageName) {
        Cocos2dxActivity.packageName = packageName;
    }
}
