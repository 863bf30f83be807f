/*
 * Stand-in for the Umeng share SDK: a single sign-on handler, found by its request code when the
 * sign-on activity returns.
 */
package com.umeng.socialize.controller;

import android.content.Intent;
import android.util.Log;

public abstract class UMSsoHandler {

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", getClass().getSimpleName() + " authorizeCallBack " + requestCode + " " + resultCode);
    }
}
