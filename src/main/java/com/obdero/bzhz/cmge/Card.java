/*
 * Hosts the game's OpenGL ES 2.0 view and passes its lifecycle callbacks, activity results and
 * back key to the Platform singleton. onCreate builds a frame layout holding the text-entry view
 * and the GL surface and stores this activity in static fields. initThird then gives the activity
 * and GL view to Platform and starts the update and analytics agents. The static umengShare
 * method, reached through PlatformCard, limits how often sharing can start and builds a share
 * panel on the UI thread. It keeps the share service in a static field so onActivityResult can
 * route single-sign-on results back to it, and a post that completes with code 200 calls the
 * native feedReward.
 */
package com.obdero.bzhz.cmge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdero.platform.Platform;
import com.obdero.platform.PlatformCard;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Card extends Cocos2dxActivity {

	protected final static String TAG = "Card";

	/**
	 * These are set to this activity in onCreate only when GLES 2.0 is present. umengShare and
	 * PlatformCard.jniGetRemoteConfig read them statically, so they stay null until that point.
	 */
	public static Context mContext = null;
	public static Activity mActivity = null;

	// 添加UMengListener监听器
	private static SocializeListeners.SnsPostListener mUmengListener =
		new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Log.d(TAG, "UmengShare.start");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				Log.d(TAG, "UmengShare.onComplete code=" + eCode);
				// Code 200 is the only status that grants the reward, which crosses into native
				// code through PlatformCard.feedReward; any other code is only logged.
				if (eCode == 200) {
					Log.d(TAG, "UmengShare.onComplete feedReward now");
					PlatformCard.feedReward();
				}
			}
	};

	/**
	 * 服务类作为整个功能区的起始点 我们通过getUMSocialService()来获得API的实例对象来操作功能项
	 */
	private static UMSocialService controller = null;
	/**
	 * Time in milliseconds of the last accepted share. umengShare compares the current time
	 * against it and drops requests that arrive within 5000 ms.
	 */
	private static long lastShareTime=0;

	/**
	 * Created in onCreate and handed to Platform through setGlView, where the exit dialog queues
	 * work on it; the focus and resume handlers restart its rendering.
	 */
	private static Cocos2dxGLSurfaceView mGLView;

	static {
		// Loads the native game library when the class is first initialized, before any native
		// method in Platform or PlatformCard can be bound.
		System.loadLibrary("helloworld");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without GLES 2.0 the activity finishes without building views or setting the static
		// fields, but Platform.onCreate below still runs in both branches.
		if (this.detectOpenGLES20()) {
			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);

			// we need this mLayout to use graphi view
			ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			FrameLayout framelayout = new FrameLayout(this);
			framelayout.setLayoutParams(framelayout_params);

			// Cocos2dxEditText layout
			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			Cocos2dxEditText edittext = new Cocos2dxEditText(this);
			edittext.setLayoutParams(edittext_layout_params);
			framelayout.addView(edittext);

			// The GL surface is added after the edit text, so the frame layout draws it on top.
			mGLView = new Cocos2dxGLSurfaceView(this);
			mGLView.setKeepScreenOn(true);
			framelayout.addView(mGLView);

			// Requests an ES 2.0 context, matching the version that detectOpenGLES20 checked for.
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setCocos2dxEditText(edittext);

			// set framelayout as the content view
			setContentView(framelayout);

			// The static references are stored before initThird, so the share helper and the
			// remote-config lookup can find an activity.
			mContext = this;
			mActivity = this;

			initThird();
		} else {
	           Log.d("activity", "don't support gles2.0");
	           finish();
	    }

		Platform.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * Platform must receive the activity and GL view here before its exit dialog can be shown,
	 * because showExitAppDialog builds on mActivity and queues work on mGLView.
	 */
	private void initThird() {
		Platform.getInstance().init(this);
		Platform.getInstance().setGlView(mGLView);

		UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		UmengUpdateAgent.update(this);

		// A return within 60 000 ms (1000 * 60) of leaving counts as the same analytics session.
		MobclickAgent.setSessionContinueMillis(1000*60);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Platform.getInstance().onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Analytics sessions pause together with Platform, whose base onPause also pauses native
		// music.
		MobclickAgent.onPause(this);
		TalkingDataGA.onPause(this);
		Platform.getInstance().onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Resuming on focus gain covers the case where onResume skipped the GL view because the
		// screen was locked; the view resumes once the window gets focus.
		if (hasFocus) {
			mGLView.onResume();
			Log.d("Hero", "mGLView resume onWindowFocusChanged");
		}
	}
	
	//判断锁屏/伴屏bug开始
	public static final boolean isScreenLocked(Context c) {  
	    // Starts as true, so if the keyguard query throws, the caller treats the screen as locked
	    // and leaves resuming the GL view to the focus handler.
	    boolean isScreenLocked = true;  
	    try  
	    {  
	    	KeyguardManager mKeyguardManager = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);  
	    	isScreenLocked = mKeyguardManager.inKeyguardRestrictedInputMode();  
	    }  
	    catch (Exception e)  
	    {  
	        e.printStackTrace();  
	    }  
	    Log.d("Hero", "isScreenLocked="+isScreenLocked);
	    return isScreenLocked;  
	} 
	//判断锁屏/伴屏bug结束

	@Override
	protected void onResume() {
		super.onResume();

		// The GL view is resumed here only when no keyguard is showing; otherwise
		// onWindowFocusChanged resumes it later.
		boolean isLocked = isScreenLocked(this);
		if(!isLocked){
			mGLView.onResume();
		}
		
		MobclickAgent.onResume(this);
		TalkingDataGA.onResume(this);
		Platform.getInstance().onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		Platform.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();

		Platform.getInstance().onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();

		Platform.getInstance().onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    Platform.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    Platform.getInstance().onSaveInstanceState(outState);
	}

	private boolean detectOpenGLES20() {
		ActivityManager am =
			(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
		// lower 16 bits, so 0x20000 means 2.0 and a device reporting 0x30000 (3.0) also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Platform sees the result first. If a share has already created controller, the SSO
	    // handler registered for this request code then completes its authorization. Before the
	    // first share, controller is null and only Platform handles the result.
	    Platform.getInstance().onActivityResult(requestCode, resultCode, data);

	    if (controller != null) {
	    	UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
	    	if (ssoHandler != null) {
	    	    Log.d(TAG, "onActivityResult:ssoHandler not nulll");
	    	    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    	}
	    }
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only the key-down of BACK is intercepted. It opens the platform exit flow and returns
	    // false without calling the superclass, so the activity's default back handling is skipped
	    // for that press; other keys and actions pass through unchanged.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    	switch (event.getKeyCode()) {
	        	case KeyEvent.KEYCODE_BACK:
					Platform.getInstance().onExitApp();
	    			return false;
					default: break;
	    	}
	    }

	    return super.dispatchKeyEvent(event);
	}

	/**
	 * Requests within 5000 ms of the last accepted one are dropped without updating lastShareTime.
	 * For example, after a share accepted at 10 000 ms, a call at 14 000 is ignored and one at 15
	 * 001 proceeds. This must run after onCreate has set mActivity.
	 */
	public static void umengShare(String sharetext, String shareimgpath, String shareurl) {
		long now=System.currentTimeMillis();
		if( now-lastShareTime>5000){
			lastShareTime=now;
			//分享文字
			final String text = sharetext;
			//分享链接
			String url = shareurl;
			
			//是否有微信？配置微信appID
			String weixinAppId = Platform.getExtraConfig("WEIXIN_APPID");
			final boolean shareWeixin;		
			
			Log.d(TAG, "umengShare:  prime url:" + url +" weixinAppId:"+weixinAppId+ " text="+text);
			
			// WEIXIN targets are set up only when WEIXIN_APPID from PlatformExtraCfg is non-empty.
			// In that case a null url, or one shorter than 3 characters, is replaced by the remote
			// value card_share_url, which is an empty string when it is unset.
			if(weixinAppId!=null && weixinAppId.length()>0){
				//没有链接就从友盟remote取
				if(url==null || url.length()<3){
					//取友盟在线参数:分享链接
					url = PlatformCard.jniGetRemoteConfig("card_share_url");
				}
				shareWeixin=true;
			}else{
				shareWeixin=false;
			}
			
			//主线程发送分享框
			final String finalUrl=url;
			Log.d(TAG, "umengShare weixin: appid=" + weixinAppId + " finalUrl:" + finalUrl + " finalText:" + text);
			// Panel setup touches views, so it is posted to the UI thread; the text, url and flag
			// are captured as finals for the Runnable.
			mActivity.runOnUiThread( new Runnable() {				
				@Override
				public void run() {
					// The service is fetched again on every share and kept in the static
					// controller, which onActivityResult later uses to find SSO handlers.
					controller = UMServiceFactory.getUMSocialService(mActivity.getPackageName(), RequestType.SOCIAL);
					//增加显示正文文本
					controller.setShareContent(text);
					//带图分享
					controller.setShareMedia(new UMImage(mActivity, BitmapFactory.decodeFile(shareimgpath)));
					//添加QQ
				    controller.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
				    //添加腾讯微博
				    controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
				    //设置支持平台: 朋友圈，微信，新浪，腾讯
				    controller.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
				    controller.getConfig().setShareMail(false);
				    // Registering mUmengListener is what connects a completed post to the native
				    // reward.
				    controller.getConfig().registerListener(mUmengListener);
				    controller.getConfig().setShareSms(false);
				    
					// The WEIXIN entries listed in setPlatforms get an app id and link only when
					// shareWeixin is true.
					if(shareWeixin){
					    controller.getConfig().supportWXPlatform(mActivity, weixinAppId, finalUrl);
					    controller.getConfig().supportWXCirclePlatform(mActivity, weixinAppId, finalUrl);
					}
					controller.openShare(mActivity, false);
				}
			});
		}
	}

}
