/*
 * Stand-in for the Umeng share SDK: the controller's settings (platforms, SSO handlers, listeners).
 * The WeChat platforms are offered only once supported with an app id.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareConfig {

    private static final String TAG = "ShareConfig";

    private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();
    private final List<SocializeListeners.SnsPostListener> listeners =
            new ArrayList<SocializeListeners.SnsPostListener>();
    private final List<SHARE_MEDIA> supportedWeixin = new ArrayList<SHARE_MEDIA>();
    private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.add(handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : ssoHandlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = Arrays.asList(platforms);
    }

    /**
     * Both ignored here; in the Umeng SDK they set whether mail and SMS appear among the share
     * platforms.
     */
    public void setShareMail(boolean shareMail) {
    }

    public void setShareSms(boolean shareSms) {
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        listeners.add(listener);
    }

    public void supportWXPlatform(Activity activity, String appId, String url) {
        Log.d(TAG, "WEIXIN appId=" + appId + " url=" + url);
        supportedWeixin.add(SHARE_MEDIA.WEIXIN);
    }

    public void supportWXCirclePlatform(Activity activity, String appId, String url) {
        Log.d(TAG, "WEIXIN_CIRCLE appId=" + appId + " url=" + url);
        supportedWeixin.add(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    List<SHARE_MEDIA> getTargets() {
        List<SHARE_MEDIA> targets = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA platform : platforms) {
            boolean weixin = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
            if (!weixin || supportedWeixin.contains(platform)) {
                targets.add(platform);
            }
        }
        return targets;
    }

    List<SocializeListeners.SnsPostListener> getListeners() {
        return listeners;
    }
}
