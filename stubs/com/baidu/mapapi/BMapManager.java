// Stand-in for the Baidu map SDK class BMapManager, written from the app's calls (not the vendor's code).
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine's manager. The stand-in engine needs no key, no network and no start-up,
 * so every call here succeeds and does nothing.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public void init(String key, MKGeneralListener listener) {
	}
}
