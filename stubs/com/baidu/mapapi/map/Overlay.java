// Stand-in for the Baidu map SDK class Overlay, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * A layer kept in {@link MapView#getOverlays()}; the stand-in map asks each layer to draw itself.
 */
public class Overlay {

	/** Draws this layer on the plain map; nothing by default. */
	protected void draw(Canvas canvas, MapView mapView) {
	}
}
