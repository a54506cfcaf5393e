// Stand-in for the Baidu map search SDK class MKDrivingRouteResult, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

/**
 * The answer of a driving search: its start and the plan found (the stand-in finds one).
 */
public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	/** The one plan; the app asks for plan 0. */
	public MKRoutePlan getPlan(int index) {
		return plan;
	}
}
