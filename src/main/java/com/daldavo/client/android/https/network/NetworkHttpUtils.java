/*
 * Reports whether the device has a connected active network.
 */
package com.daldavo.client.android.https.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkHttpUtils {

	private NetworkHttpUtils() {
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both lead to false rather than an
		// exception.
		NetworkInfo info = connManager == null ? null : connManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
