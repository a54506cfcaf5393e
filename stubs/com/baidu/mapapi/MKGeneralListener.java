// Stand-in for the Baidu map SDK interface MKGeneralListener, written from the app's calls (not the vendor's code).
package com.baidu.mapapi;

/**
 * Told of the map engine's network and key (permission) state. The stand-in engine never
 * fails, so it never calls these.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
