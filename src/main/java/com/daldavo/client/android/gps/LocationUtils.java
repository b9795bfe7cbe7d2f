/*
 * Checks whether device location is switched on, and opens the system location settings screen.
 */
package com.daldavo.client.android.gps;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 定位服务开关
 */
public class LocationUtils {

	private LocationUtils() {
	}

	/**
	 * GPS 或网络定位有一个打开就算打开
	 */
	public static boolean isOPen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager counts as off. Either provider being enabled counts as on, so
		// GPS off with network on returns true.
		return locationManager != null
				&& (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * 打开系统的定位设置
	 */
	public static void enableLocationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets this start from a non-activity context, such as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
