// Stand-in for the Baidu map search SDK class MKRoutePlan, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One way of travelling from start to end; the stand-in makes it of a single route.
 */
public class MKRoutePlan {
	private final List<MKRoute> routes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
