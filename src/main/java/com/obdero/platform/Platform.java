/*
 * Provides the platform layer the game activity talks to: a singleton created by reflection,
 * static activity and GL view references, lifecycle hooks that log by default, and static
 * jni-prefixed entry points that forward to the singleton. getInstance obtains the instance from
 * PlatformFactory. getConfig and getExtraConfig read public static fields, by name, from two
 * config classes. The default exit path shows a confirmation dialog, and on confirm it runs the
 * exit hook and the native exit on the GL thread.
 */
package com.obdero.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Platform {

	private final static String TAG = "Platform";

    /**
     * Created lazily by getInstance and never cleared. The jni entry points read it directly and
     * fall back to defaults while it is null.
     */
    protected static	Platform	mPlatform = null;
    
    /**
     * These are static, so every instance and the static methods share them. Card fills them
     * through init and setGlView, and onDestroy clears only mActivity.
     */
    protected static Activity		mActivity  = null;
    protected static GLSurfaceView	mGLView = null;
    public static Platform getInstance() {
    	if (mPlatform == null) {
    		// Looks up PlatformFactory.getPlatform by name and invokes it as a static method, so
    		// the receiver argument is ignored. If the lookup or the call fails, the error is
    		// printed, null is returned and the next call tries again.
    		try {
    			Class<?> c = Class.forName("com.obdero.platform.PlatformFactory");
    			Method m = c.getMethod("getPlatform");
    			mPlatform = (Platform) m.invoke(c);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

    	return mPlatform;
    }

    public void init(Activity activity) {
    	mActivity = activity;
    }

    public Activity getActivity() {
    	return mActivity;
    }

    public void setGlView(GLSurfaceView glView) {
    	mGLView = glView;
    }

    public static String getConfig(String key) {
    	String value = null;

    	try {
    		Class <?> c = Class.forName("com.obdero.platform.PlatformCfg");
    		// getField throws for an unknown or non-public name instead of returning null, so a
    		// missing key ends up in the catch, which logs and returns null. A field whose value
    		// is null also ends in the catch. A present but empty value is logged yet still
    		// returned.
    		Field f = c.getField(key);
    		if (f != null) {
    			value = f.get(null).toString();

    			if (value == null || 0 == value.length()) {	
    				Log.e(TAG, "!!!ERROR!!! init param not set :" + key);
        		}
    			
    			return value;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

		Log.e(TAG, "!!!ERROR!!! init param not set :" + key);

		return null;
    }
    
    public static String getExtraConfig(String key) {
    	String value = null;

    	try {
    		// Same lookup as getConfig, done against PlatformExtraCfg; Card reads WEIXIN_APPID
    		// through it.
    		Class <?> c = Class.forName("com.obdero.platform.PlatformExtraCfg");
    		if(c!=null){
	    		Field f = c.getField(key);
	    		if (f != null) {
	    			value = f.get(null).toString();
	
	    			if (value == null || 0 == value.length()) {	
	    				Log.e(TAG, "!!!ERROR!!! init param not set :" + key);
	        		}
	    			
	    			return value;
	    		}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

		Log.e(TAG, "!!!ERROR!!! init param not set :" + key);

		return null;
    }


    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate");
    }

    public void onResume() {
    	Log.d(TAG, "onResume");
    	// The base resume and pause also drive native music, so an override that skips super loses
    	// that behaviour.
    	nativeResumeMusic();
    }

    public void onPause() {
    	Log.d(TAG, "onPause");
    	nativePauseMusic();
    }

    public void onRestart() {
    	Log.d(TAG, "onRestart");
    }

    public void onSaveInstanceState(Bundle outState) {
    	Log.d(TAG, "onSaveInstanceState");
    }

    public void onStart() {
    	Log.d(TAG, "onStart");
    }

    public void onStop() {
    	Log.d(TAG, "onStop");
    }

    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	
    	// Clears the shared activity, so later getActivity calls return null.
    	mActivity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG,"onActivityResult");
    }

    public void onConfigurationChanged(Configuration newConfig) {
    	Log.d(TAG,"onConfigurationChanged");
    }

    public boolean isLogined() {
		Log.d(TAG, "isLogined");
    	return false;
    }

    public String getLoginUid() {
		Log.d(TAG, "getLoginUid");
    	return "";
    }

    public void onLogin() {
    	Log.d(TAG, "onLogin");
    }

    public void onSwitchAccount() {
    	Log.d(TAG, "onSwitchAccount");
    }

    public void onBuy(Map<String, String> buyInfo) {
		Log.d(TAG, "onBuy");
    }

    public void onUserCenter() {
    	Log.d(TAG, "onUserCenter");
    }

    public void onExitApp() {
		Log.d(TAG, "onExitApp");
		this.showExitAppDialog();
    }

    public void onBBS() {
		Log.d(TAG, "onBBS");
    }

    /**
     * These static entry points never create the singleton. Before getInstance has run, they
     * return false or an empty string, or do nothing.
     */
    public static boolean jniIsLogined() {
    	if (mPlatform != null) {
    		return mPlatform.isLogined();
    	}

    	return false;
    }

    public static String jniGetLoginUid() {
    	if (mPlatform != null) {
    		return mPlatform.getLoginUid();
    	}

    	return "";	
    }

    public static void jniLogin() {
    	if (mPlatform != null) {
    		mPlatform.onLogin();
    	}
    }

    public static void jniSwitchAccount() {
    	if (mPlatform != null) {
    		mPlatform.onSwitchAccount();
    	}
    }

    public static void jniBuy(String buyInfo) {
    	if (mPlatform != null) {
    		// The flat buyInfo string is parsed into a key/value map before it reaches onBuy.
    		Map<String, String> mapBuyInfo = getBuyInfoMap(buyInfo);

    		mPlatform.onBuy(mapBuyInfo);
    	}
    }

    public static void jniUserCenter() {
    	if (mPlatform != null) {
    		mPlatform.onUserCenter();
    	}
    }

    public static void jniExitApp() {
    	if (mPlatform != null) {
    		mPlatform.onExitApp();
    	}
    }

    public static void jniShowBBS() {
    	if (mPlatform != null) {
    		mPlatform.onBBS();
    	}
    }

    private static Map<String, String> getBuyInfoMap(String buyInfoNative) {
    	Map<String, String> buyInfoMap = new HashMap<String, String>();

    	// Splits on '|' and keeps items whose first '=' is after index 0, pairing the text before
    	// it with the text up to any second '='. Example: "id=3|price=6|=x|name|a=b=c|k=" gives
    	// {id=3, price=6, a=b}. "=x" has '=' at 0, "name" has no '=', and "k=" splits to one part
    	// because trailing empty strings are dropped. A repeated key keeps its last value.
    	String[] buyInfo = buyInfoNative.split("\\|");
    	for (int i=0; i<buyInfo.length; i++) {
    		int pos = buyInfo[i].indexOf("=");
    		if (pos > 0) {
    			String[] itemInfo = buyInfo[i].split("=");
    			if (itemInfo.length >= 2) {
    					buyInfoMap.put(itemInfo[0], itemInfo[1]);
    					Log.d(TAG, "[" + itemInfo[0] + "] " + itemInfo[1]);
    			}
    		}
    	}

    	return buyInfoMap;
    }

	public void showExitAppDialog() {
		Log.d(TAG, "showExitAppDialog");

		Dialog alertDialog = new AlertDialog.Builder(mActivity).
				setTitle("确认退出游戏吗?")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Exit work is queued onto the GL thread, so onExitAppConfirm and
						// nativeExit run on the renderer's thread rather than the UI thread. The
						// cancel button does nothing and leaves the game running.
						mGLView.queueEvent(new Runnable() {
							public void run() {
								onExitAppConfirm();

								// run native exit
								nativeExit();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Empty hook that runs on the GL thread just before nativeExit.
	 */
	public  void onExitAppConfirm() {
	}

    public static native void nativeExit();
    public static native void nativePause();
    public static native void nativeResume();
    public static native void nativeLogin(String userInfo);
    public static native void nativeLogout();

    public static native void nativePauseMusic();
    public static native void nativeResumeMusic();

}
