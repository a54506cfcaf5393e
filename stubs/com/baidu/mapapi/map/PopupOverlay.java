// Stand-in for the Baidu map SDK class PopupOverlay, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A pop-up on the map: pictures drawn side by side above a point, shown by
 * {@link #showPopup} and taken away by {@link #hidePop}. The plain map takes no taps, so the
 * click listener is never called.
 */
public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		if (!mapView.getOverlays().contains(this)) {
			mapView.getOverlays().add(this);
		}
		mapView.refresh();
	}

	public void hidePop() {
		mapView.getOverlays().remove(this);
		mapView.refresh();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		int width = 0;
		for (Bitmap b : bitmaps) {
			width += b.getWidth();
		}
		Point p = mapView.toPixels(point);
		int x = p.x - width / 2;
		for (Bitmap b : bitmaps) {
			canvas.drawBitmap(b, x, p.y - yOffset - b.getHeight(), null);
			x += b.getWidth();
		}
	}
}
