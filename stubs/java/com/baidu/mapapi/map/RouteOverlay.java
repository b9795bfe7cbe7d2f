/*
 * Stand-in for Baidu's route overlay (the SDK is not to be had): draws the route it is given as a
 * blue line from a green start dot to a red end dot, labelled with the route's length.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Context context, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	/** 路线的纬度跨度（微度），供 zoomToSpan 使用 */
	public int getLatSpanE6() {
		return route == null ? 0 : latSpanE6(route.getPoints());
	}

	/** 路线的经度跨度（微度） */
	public int getLonSpanE6() {
		return route == null ? 0 : lonSpanE6(route.getPoints());
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (route != null) {
			drawRoute(canvas, mapView, route.getPoints(), 0xFF3A7BD5,
					distanceText(route.getDistance()));
		}
	}
}
