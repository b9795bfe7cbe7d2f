/*
 * Stand-in for Baidu map's engine listener (the SDK is not to be had).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
