// Stand-in for the Baidu location SDK interface BDLocationListener, written from the app's calls (not the vendor's code).
package com.baidu.location;

/**
 * Receives the fixes of a {@link LocationClient} on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
