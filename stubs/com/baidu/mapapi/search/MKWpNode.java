// Stand-in for the Baidu map search SDK class MKWpNode, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A waypoint a driving route passes through.
 */
public class MKWpNode {
	public GeoPoint pt;
}
