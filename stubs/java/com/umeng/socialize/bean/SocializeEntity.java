/*
 * Stand-in for the Umeng share SDK: what a completed share reports back (nothing is read from it).
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
