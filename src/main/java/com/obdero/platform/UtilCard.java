package com.obdero.platform;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class UtilCard {

    /**
     * The telephony device id (IMEI), or null when the device has none.
     */
    public static String getIMEI(Activity activity) {
    	// Needs READ_PHONE_STATE; without that permission getDeviceId throws SecurityException.
    	TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    	return tm.getDeviceId();
    }
}
