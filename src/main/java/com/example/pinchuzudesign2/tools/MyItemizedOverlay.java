package com.example.pinchuzudesign2.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.example.pinchuzudesign2.R;

/**
 * A map layer of named markers (my start and end, my position, the partner's position) that can
 * show a tapped marker's title in the screen's popup view (the "popup" layout, text PoiName).
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/** Tapping a marker shows the popup only when the layer was made with this value. */
	public static final int SHOW_POPUP = 1;

	private View popup;
	private int type;

	/**
	 * @param popup the popup view the screen added to the map
	 * @param type {@link #SHOW_POPUP} (1): a tap on a marker shows its title in the popup at the
	 *            marker; 0: taps leave the popup as the screen set it
	 */
	public MyItemizedOverlay(Context context, Drawable marker, MapView mapView, View popup, int type) {
		super(marker, mapView);
		this.popup = popup;
		this.type = type;
	}

	@Override
	protected boolean onTap(int index) {
		if (type != SHOW_POPUP) {
			return false;
		}
		OverlayItem item = getItem(index);
		((TextView) popup.findViewById(R.id.PoiName)).setText(item.getTitle());
		popup.setLayoutParams(new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		popup.setVisibility(View.VISIBLE);
		mapView.refresh();
		return true;
	}
}
