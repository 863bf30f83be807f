package com.dataeye.cache;

/**
 * 自定义一些键值名称 请勿在SDK中重复定义。
 * 
 */
public class SelfKeys {

	/**
	 * 关卡定义
	 */
	public static String levelKey = "_DESelf_Level";

	/**
	 * 次数定义
	 */
	public static String countKey = "_DESelf_Count";
}
