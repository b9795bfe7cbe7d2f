/*
 * Stand-in for Baidu's transit plan (the SDK and its bus data are not to be had): one plan as
 * TransitOverlay draws it; MKSearch gives it a single straight route from start to end, with no
 * bus lines.
 */
package com.baidu.mapapi.search;

import java.util.Collections;
import java.util.List;

public class MKTransitRoutePlan {
	private final List<MKRoute> routes;

	MKTransitRoutePlan(MKRoute route) {
		routes = Collections.singletonList(route);
	}

	/** 方案中的各段路线（TransitOverlay 依次画出） */
	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
