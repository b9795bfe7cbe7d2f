/*
 * Stand-in for Baidu's driving / walking route plan (the SDK is not to be had): the routes of one
 * plan; MKSearch gives each plan a single straight route.
 */
package com.baidu.mapapi.search;

import java.util.Collections;
import java.util.List;

public class MKRoutePlan {
	private final List<MKRoute> routes;

	MKRoutePlan(MKRoute route) {
		routes = Collections.singletonList(route);
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
