/*
 * Stand-in for Baidu's transit search result (the SDK is not to be had): the start node that was
 * searched and the transit plans found.
 */
package com.baidu.mapapi.search;

import java.util.Collections;
import java.util.List;

public class MKTransitRouteResult {
	private final MKPlanNode start;
	private final List<MKTransitRoutePlan> plans;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		this.start = start;
		this.plans = Collections.singletonList(plan);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
