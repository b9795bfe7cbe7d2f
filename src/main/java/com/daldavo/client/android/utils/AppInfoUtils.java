/*
 * Static helpers that read this app's version from PackageManager and the device's ANDROID_ID from
 * secure settings.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 应用和设备信息
 */
public class AppInfoUtils {

	private AppInfoUtils() {
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A failed lookup yields 0 here and an empty name below, rather than an exception.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 设备标识，推送绑定时上传
	 */
	public static String getDevicesId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 requests basic package data only, which includes the version fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
