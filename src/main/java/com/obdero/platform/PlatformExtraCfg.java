package com.obdero.platform;

/**
 * Extra settings read by name through Platform.getExtraConfig. An empty WEIXIN_APPID means the
 * game has no WeChat app id, so shares offer no WeChat targets.
 */
public class PlatformExtraCfg {

    /**
     * Static and mutable, so it is read at share time, not fixed at startup.
     */
    public static String WEIXIN_APPID = "";
}
