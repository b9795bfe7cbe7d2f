/*
 * Static check of the running Android API level; no instances are ever created.
 */
package com.daldavo.client.android.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class AndroidVersionCheckUtils {

	private AndroidVersionCheckUtils() {
	}

	/** 是否为 3.0（Honeycomb，API 11）及以上 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
