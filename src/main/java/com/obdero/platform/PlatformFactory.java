package com.obdero.platform;

/**
 * Looked up by Platform.getInstance() through reflection. This game has no channel SDK of its own,
 * so its platform is the plain Platform.
 */
public class PlatformFactory {

    /**
     * Returns a new Platform on every call, so keeping one is up to the caller.
     */
    public static Platform getPlatform() {
    	return new Platform();
    }
}
