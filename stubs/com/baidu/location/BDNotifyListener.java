// Stand-in for the Baidu location SDK class BDNotifyListener, written from the app's calls (not the vendor's code).
package com.baidu.location;

/**
 * Told when the device comes near a set position. The app only declares one and never
 * registers it, so the stand-in client never calls it.
 */
public abstract class BDNotifyListener {
	public abstract void onNotify(BDLocation location, float distance);
}
