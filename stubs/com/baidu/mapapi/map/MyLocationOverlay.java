// Stand-in for the Baidu map SDK class MyLocationOverlay, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The layer that marks my position (a blue dot) from a {@link LocationData}.
 */
public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		Point p = mapView.toPixels(new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		canvas.drawCircle(p.x, p.y, 12, paint);
	}
}
