// Stand-in for the Baidu map SDK class MapController, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves and zooms a {@link MapView}: keeps its centre and zoom level.
 */
public class MapController {
	private final MapView mapView;
	GeoPoint center;
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.moved();
	}

	/** The stand-in does not animate: the map moves to the point at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(float level) {
		zoom = Math.max(3, Math.min(19, level));
		mapView.moved();
	}

	/** Picks the zoom level at which the given span (microdegrees) fits the map. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double span = Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6)) / 1E6;
		if (span <= 0) {
			return;
		}
		setZoom((float) Math.floor(Math.log(360 / span) / Math.log(2)));
	}
}
