/*
 * Stand-in for Baidu's geocoding result (the SDK is not to be had): the point a (reverse)
 * geocode search answers with.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	/** 结果点坐标 */
	public GeoPoint geoPt;

	MKAddrInfo(GeoPoint geoPt) {
		this.geoPt = geoPt;
	}
}
