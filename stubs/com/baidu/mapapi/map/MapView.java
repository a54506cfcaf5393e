// Stand-in for the Baidu map SDK class MapView, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The map view: no tiles are rendered. It is a plain light area holding the app's child views
 * and its layers ({@link #getOverlays()}), which draw themselves around the controller's centre.
 * A tap goes to the top layer with a marker under it.
 */
public class MapView extends FrameLayout {
	// Copy-on-write, so the layers can change while the map draws or a tap walks them.
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Redraws the map after its layers changed (any thread). */
	public void refresh() {
		postInvalidate();
	}

	/** The stand-in has no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	/** Where a point falls on this view at the current centre and zoom level. */
	Point toPixels(GeoPoint point) {
		GeoPoint c = controller.center != null ? controller.center : point;
		double scale = pixelsPerDegree();
		int x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * scale);
		int y = getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * scale);
		return new Point(x, y);
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, controller.zoom) / 360;
	}

	/** The centre or zoom changed: children placed at points move with it. */
	void moved() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
		super.dispatchDraw(canvas);
	}

	/** Children given a point stand on it, centred (the app places them all bottom-centre). */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point == null) {
				continue;
			}
			Point p = toPixels(lp.point);
			int w = child.getMeasuredWidth();
			child.layout(p.x - w / 2, p.y - child.getMeasuredHeight(), p.x + w - w / 2, p.y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		Object[] layers = overlays.toArray();
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] instanceof ItemizedOverlay) {
				ItemizedOverlay<?> layer = (ItemizedOverlay<?>) layers[i];
				int index = layer.hit((int) event.getX(), (int) event.getY(), this);
				if (index >= 0 && layer.onTap(index)) {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Places a child view on the map: standing on a point when one is given, else aligned (a
	 * {@link Gravity} value) to the map view itself.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		final GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, align);
			this.point = point;
		}
	}
}
