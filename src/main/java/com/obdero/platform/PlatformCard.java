/*
 * Static jni-prefixed helpers that report device and app facts and trigger sharing and analytics
 * events. Most of them read the current activity through Platform.getInstance().getActivity(), so
 * they need Platform.init to have run first; jniGetRemoteConfig reads Card.mContext instead.
 * Lookups that find nothing return an empty string or zero rather than null.
 */
package com.obdero.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.obdero.bzhz.cmge.Card;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

public class PlatformCard {

	private final static String TAG = "PlatformCard";

    public static void jniOpenURL()
	{
		Log.d(TAG, "jniOpenURL");
	}

	/**
	 * Type 1 returns the device model and type 2 returns the UMENG_CHANNEL manifest meta-data. Any
	 * other type, including 0, returns an empty string, as does a missing meta-data key.
	 */
	public static String jniGetStatsInfo(int type)//0：默认,1：model,2：渠道号
	{
    		Log.d(TAG, "jniGetStatsInfo");
    		String info = "";
    		if(1 == type)
    		{
                Log.d(TAG, "jniGetStatsInfo Model " + Build.MODEL);
                info = Build.MODEL;
    		}
    		else if(2 == type)
    		{
                try {
					ApplicationInfo appInfo = Platform.getInstance().getActivity().getPackageManager()
							.getApplicationInfo(Platform.getInstance().getActivity().getPackageName(), PackageManager.GET_META_DATA);
					info =appInfo.metaData.getString("UMENG_CHANNEL");
	                Log.d(TAG, "jniGetStatsInfo secondchannel " + info);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
               
    		}
 
    		if(info == null)
    		{
    			info = "";
    		}

    		return info;
    }

    public static String jniGetRemoteConfig(String key)
	{
    		// A key with no remote value yields an empty string; Card.umengShare uses this for its
    		// card_share_url fallback.
    		String value = MobclickAgent.getConfigParams(Card.mContext, key);

    		if (value == null) {
    			value = "";
    		}

    		Log.d(TAG, "jniGetRemoteConfig key:"+key+" value:"+value);

    		return value;
    }

    public static String jniGetDeviceId()
	{
    		String devId = UtilCard.getIMEI(Platform.getInstance().getActivity());
    		Log.d(TAG, "jniGetDeviceId "+devId);
    		
    		if(devId==null){
    			devId = "";
    		}

    		return devId;
    }

    public static void jniShowTalkBox()
	{
    		Log.d(TAG, "jniShowTalkBox");
    }

    public static int jniGetAccountChannel()
	{
    		int channel = 0;
    		try {
				ApplicationInfo appInfo =
				Platform.getInstance().getActivity().getPackageManager().getApplicationInfo(Platform.getInstance().getActivity().getPackageName(), PackageManager.GET_META_DATA);
				// Bundle.getInt returns 0 for a missing key, so an absent CLIENT_CHANNEL and any
				// exception both give 0.
				channel = appInfo.metaData.getInt("CLIENT_CHANNEL");
			
				Log.d(TAG, "jniGetAccountChannel:channel="+channel);
			
				} catch (Exception e) {
					e.printStackTrace();
				}	
    		
    		return channel;
    }
    
       
       //获取连网状态
       public static int jniGetNetworkState()
       {
            // Returns 1 if either Wi-Fi or mobile data is connected, otherwise 0. A null
            // NetworkInfo for a missing network type leaves that state null, so it never counts as
            // connected.
            int state=0;
            
            ConnectivityManager conMan = (ConnectivityManager)Platform.getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                
            //mobile 3G Data Network (absent on devices without telephony)
            NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
                
            //wifi
            NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

            if(wifi == NetworkInfo.State.CONNECTED||mobile == NetworkInfo.State.CONNECTED)
            	state=1;
   
            Log.d(TAG,"jniGetNetworkState got state:"+state);
            return state;
       }

    /**
     * Called from Card's share listener when a post completes with code 200.
     */
    public static native void feedReward();

    public static void jniUMengShare(String sharetext, String shareimgpath, String shareurl)
    {
    		Card.umengShare(sharetext, shareimgpath, shareurl);
    }

    public static void jniUMengEvent(String eventId)
	{
		Log.d(TAG, "jniUMengEvent "+eventId);
    		// Each event id is reported to both analytics SDKs using the current activity.
    		MobclickAgent.onEvent(Platform.getInstance().getActivity(),eventId);
    		//talkingdata
    		TalkingDataGA.onEvent(Platform.getInstance().getActivity(),eventId);
    }

}
