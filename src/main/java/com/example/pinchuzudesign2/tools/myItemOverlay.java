package com.example.pinchuzudesign2.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * A map layer of plain markers (taxis near me, the searched place), all drawn with one marker.
 */
public class myItemOverlay extends ItemizedOverlay<OverlayItem> {

	public myItemOverlay(Context context, Drawable marker, MapView mapView) {
		super(marker, mapView);
	}
}
