/*
 * Stand-in for Baidu's location listener (the SDK is not to be had).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
