/*
 * Stand-in for Baidu's route (the SDK and its route service are not to be had): MKSearch makes a
 * straight route from the start point to the end point; its distance is the great-circle
 * distance between them, in metres.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MKRoute {
	private static final double EARTH_RADIUS_M = 6371000d;

	private final List<GeoPoint> points;
	private final int distance;

	MKRoute(GeoPoint start, GeoPoint end) {
		List<GeoPoint> list = new ArrayList<GeoPoint>(2);
		list.add(start);
		list.add(end);
		points = Collections.unmodifiableList(list);
		distance = (int) Math.round(distanceBetween(start, end));
	}

	/** 路线上的点，依次从起点到终点（RouteOverlay 据此画线） */
	public List<GeoPoint> getPoints() {
		return points;
	}

	/** 路线长度，单位米 */
	public int getDistance() {
		return distance;
	}

	/** 两点间球面距离（米） */
	private static double distanceBetween(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1d, Math.sqrt(h)));
	}
}
