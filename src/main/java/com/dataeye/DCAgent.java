package com.dataeye;

/**
 * Only static state, shared by every caller in the process.
 */
public class DCAgent {

    /**
     * When the current login began, in ms; the library's caller sets it as its player logs in.
     */
    public static long lastLoginTime = 0;
}
