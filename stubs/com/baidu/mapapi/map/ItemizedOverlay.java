// Stand-in for the Baidu map SDK class ItemizedOverlay, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A layer of marked points drawn with one marker; a tap on a marker calls {@link #onTap(int)}.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected Drawable marker;
	protected MapView mapView;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addItem(List<Item> list) {
		items.addAll(list);
	}

	public ArrayList<Item> getAllItem() {
		return items;
	}

	public boolean removeItem(Item item) {
		return items.remove(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** The index of the item whose marker covers the pixel, or -1. */
	int hit(int x, int y, MapView mapView) {
		Object[] snapshot = items.toArray();
		for (int i = snapshot.length - 1; i >= 0; i--) {
			Point p = mapView.toPixels(((OverlayItem) snapshot[i]).getPoint());
			if (x >= p.x - markerWidth() / 2 && x <= p.x + markerWidth() / 2 && y >= p.y - markerHeight() && y <= p.y) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws the marker (a red dot when there is none) at each item, its bottom centre on the
	 * point. The app changes items from background threads, so a snapshot is drawn.
	 */
	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		for (Object item : items.toArray()) {
			Point p = mapView.toPixels(((OverlayItem) item).getPoint());
			if (marker == null) {
				canvas.drawCircle(p.x, p.y - markerHeight() / 2, markerWidth() / 2, paint);
				continue;
			}
			marker.setBounds(p.x - markerWidth() / 2, p.y - markerHeight(), p.x + markerWidth() / 2, p.y);
			marker.draw(canvas);
		}
	}

	private int markerWidth() {
		return marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 20;
	}

	private int markerHeight() {
		return marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 20;
	}

	/** Called when the item at index is tapped; subclasses override it. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called when the map is tapped at a point that is not an item. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
