/*
 * Stand-in for the Umeng share SDK: the share platforms that the game offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, WEIXIN, SINA, TENCENT
}
