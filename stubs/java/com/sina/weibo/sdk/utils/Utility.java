/*
 * Stand-in for Weibo's utilities (the Weibo SDK is not to be had).
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	private Utility() {
	}

	/** 生成一个唯一标识 */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
