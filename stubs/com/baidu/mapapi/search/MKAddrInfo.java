// Stand-in for the Baidu map search SDK class MKAddrInfo, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The answer of a reverse geocode: the address at a point.
 */
public class MKAddrInfo {
	public static final int MK_REVERSEGEOCODE = 1;

	public int type;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
	public GeoPoint geoPt;
}
