// Stand-in for the Baidu map SDK class ItemizedOverlay, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import java.util.ArrayList;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A layer of marked points drawn with one marker; a tap on a marker calls {@link #onTap(int)}.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	protected MapView mapView;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public ArrayList<Item> getAllItem() {
		return items;
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	/** The index of the item whose marker covers the pixel, or -1. */
	int hit(int x, int y, MapView mapView) {
		Object[] snapshot = items.toArray();
		for (int i = snapshot.length - 1; i >= 0; i--) {
			if (bounds((OverlayItem) snapshot[i], mapView).contains(x, y)) {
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
			Rect r = bounds((OverlayItem) item, mapView);
			if (marker == null) {
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
			} else {
				marker.setBounds(r);
				marker.draw(canvas);
			}
		}
	}

	/** Where the item's marker lies: its bottom centre on the point, 20 px square when unsized. */
	private Rect bounds(OverlayItem item, MapView mapView) {
		Point p = mapView.toPixels(item.getPoint());
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 20;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 20;
		return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	/** Called when the item at index is tapped; subclasses override it. */
	protected boolean onTap(int index) {
		return false;
	}
}
