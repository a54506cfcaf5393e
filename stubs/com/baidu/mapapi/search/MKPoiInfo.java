// Stand-in for the Baidu map search SDK class MKPoiInfo, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * One place found by a POI search.
 */
public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
}
