/*
 * Stand-in for the Umeng share SDK: Tencent Weibo single sign-on.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {

    public static final int REQUEST_CODE = 5658;

    public TencentWBSsoHandler() {
        super(REQUEST_CODE);
    }
}
