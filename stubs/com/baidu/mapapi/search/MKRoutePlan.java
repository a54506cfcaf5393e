// Stand-in for the Baidu map search SDK class MKRoutePlan, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

/**
 * One way of travelling from start to end; the stand-in makes it of a single route.
 */
public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	/** The one route; the app asks for route 0. */
	public MKRoute getRoute(int index) {
		return route;
	}
}
