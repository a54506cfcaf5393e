// Stand-in for the Baidu map search SDK class MKPlanNode, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The start or end of a route search.
 */
public class MKPlanNode {
	public GeoPoint pt;
}
