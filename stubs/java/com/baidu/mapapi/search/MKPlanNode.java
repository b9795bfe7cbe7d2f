/*
 * Stand-in for Baidu's route plan node (the SDK is not to be had): the start or end of a route
 * search, given by its point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	/** 节点坐标 */
	public GeoPoint pt;
}
