/*
 * Stand-in for Baidu's transit overlay (the SDK is not to be had): draws the transit plan it is
 * given (the stand-in's plans hold one straight route) as an orange line from a green start dot
 * to a red end dot, labelled "公交" and the length.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {
	private MKRoute route;

	public TransitOverlay(Context context, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		route = plan == null ? null : plan.getRoute(0);
	}

	public int getLatSpanE6() {
		return route == null ? 0 : latSpanE6(route.getPoints());
	}

	public int getLonSpanE6() {
		return route == null ? 0 : lonSpanE6(route.getPoints());
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (route != null) {
			drawRoute(canvas, mapView, route.getPoints(), 0xFFE8892B,
					"公交 " + distanceText(route.getDistance()));
		}
	}
}
