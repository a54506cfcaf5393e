// Stand-in for the Baidu map search SDK class MKPoiResult, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * The places a POI search found, best match first.
 */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
