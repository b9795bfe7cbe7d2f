/*
 * Stand-in for Baidu's map engine manager (the SDK is not to be had): init always succeeds and
 * reports no network or key error to the listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** The code the listener gets when nothing went wrong. */
	public static final int NO_ERROR = 0;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		listener.onGetNetworkState(NO_ERROR);
		listener.onGetPermissionState(NO_ERROR);
		return true;
	}
}
