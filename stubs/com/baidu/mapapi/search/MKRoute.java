// Stand-in for the Baidu map search SDK class MKRoute, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import java.util.List;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * One route: the points it runs through, in order (the stand-in goes straight between them).
 */
public class MKRoute {
	private final List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
