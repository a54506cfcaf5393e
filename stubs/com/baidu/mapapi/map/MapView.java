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
 * A tap goes to the top layer with a marker under it, else to every item layer as a map tap.
 */
public class MapView extends FrameLayout {
	// The app changes the layers from a background thread too, so the list is copy-on-write.
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context) {
		this(context, null);
	}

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

	/** The point shown at a pixel of this view (the centre itself when none is set). */
	GeoPoint fromPixels(int x, int y) {
		GeoPoint c = controller.center != null ? controller.center : new GeoPoint(0, 0);
		double scale = pixelsPerDegree();
		return new GeoPoint(c.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale * 1E6),
				c.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale * 1E6));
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

	/** Children given a point are aligned (by their gravity) to that point instead of the view. */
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
			int h = child.getMeasuredHeight();
			int x = p.x - w / 2;
			if ((lp.align & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
				x = p.x;
			} else if ((lp.align & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
				x = p.x - w;
			}
			int y = p.y - h / 2;
			if ((lp.align & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
				y = p.y;
			} else if ((lp.align & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
				y = p.y - h;
			}
			child.layout(x, y, x + w, y + h);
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
		int x = (int) event.getX();
		int y = (int) event.getY();
		Object[] layers = overlays.toArray();
		for (int i = layers.length - 1; i >= 0; i--) {
			Object overlay = layers[i];
			if (overlay instanceof ItemizedOverlay) {
				int index = ((ItemizedOverlay<?>) overlay).hit(x, y, this);
				if (index >= 0 && ((ItemizedOverlay<?>) overlay).onTap(index)) {
					return true;
				}
			}
		}
		GeoPoint point = fromPixels(x, y);
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				((ItemizedOverlay<?>) overlay).onTap(point, this);
			}
		}
		return true;
	}

	/**
	 * Places a child view on the map: aligned (a {@link Gravity} value) to a point when one is
	 * given, else to the map view itself.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, align);
			this.point = point;
			this.align = align;
		}
	}
}
