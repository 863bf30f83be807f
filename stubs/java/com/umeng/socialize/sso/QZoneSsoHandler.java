/*
 * Stand-in for the Umeng share SDK: QQ Zone single sign-on.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

    public static final int REQUEST_CODE = 5657;

    public QZoneSsoHandler(Activity activity) {
        super(REQUEST_CODE);
    }
}
