// Stand-in for the Baidu map search SDK class MKDrivingRouteResult, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a driving search: its start and end and the plans found (the stand-in finds one).
 */
public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKPlanNode end;
	private final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, MKRoutePlan plan) {
		this.start = start;
		this.end = end;
		plans.add(plan);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKPlanNode getEnd() {
		return end;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
