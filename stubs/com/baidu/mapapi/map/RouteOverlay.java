// Stand-in for the Baidu map SDK class RouteOverlay, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import java.util.List;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The layer that draws a searched route as a line and tells its extent; the app gives it its
 * route (setData) before using it.
 */
public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	/** The route's height in microdegrees of latitude. */
	public int getLatSpanE6() {
		return span(true);
	}

	/** The route's width in microdegrees of longitude. */
	public int getLonSpanE6() {
		return span(false);
	}

	private int span(boolean latitude) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (GeoPoint p : route.getPoints()) {
			int v = latitude ? p.getLatitudeE6() : p.getLongitudeE6();
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return max - min;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x3A, 0x7B, 0xD5));
		paint.setStrokeWidth(8);
		List<GeoPoint> points = route.getPoints();
		for (int i = 1; i < points.size(); i++) {
			Point a = mapView.toPixels(points.get(i - 1));
			Point b = mapView.toPixels(points.get(i));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
