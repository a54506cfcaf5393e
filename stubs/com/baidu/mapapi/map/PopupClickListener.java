// Stand-in for the Baidu map SDK interface PopupClickListener, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

/**
 * Told which of a {@link PopupOverlay}'s pictures was tapped.
 */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
