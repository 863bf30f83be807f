/*
 * Stand-in for the Umeng share SDK's controller. openShare shows a chooser of the configured
 * platforms; picking one tells the registered listeners that the share started and completed
 * (code 200). Nothing is posted anywhere.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class UMSocialService {

    private static final String TAG = "UMSocialService";

    private final ShareConfig config = new ShareConfig();
    private String shareContent;
    private UMImage shareMedia;

    public ShareConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMImage shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void openShare(Activity activity, boolean forceShowPanel) {
        final List<SHARE_MEDIA> targets = config.getTargets();
        String[] names = new String[targets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = targets.get(i).name();
        }
        Log.d(TAG, "openShare text=" + shareContent + " targets=" + targets);
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            for (SocializeListeners.SnsPostListener listener : config.getListeners()) {
                listener.onStart();
            }
            for (SocializeListeners.SnsPostListener listener : config.getListeners()) {
                listener.onComplete(targets.get(which), 200, new SocializeEntity());
            }
        }).create().show();
    }
}
