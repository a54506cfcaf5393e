// Stand-in for the Baidu map SDK class OverlayItem, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * One marked point of an {@link ItemizedOverlay}: a position with a title (the snippet is not
 * read).
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
