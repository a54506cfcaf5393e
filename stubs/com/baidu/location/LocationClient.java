// Stand-in for the Baidu location SDK class LocationClient, written from the app's calls (not the vendor's code).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports one configured position to its listeners, on the main thread: once on
 * {@link #requestLocation()} and every scan span while started. The position is the system
 * property {@code location.latlng} ("latitude,longitude" in degrees), read at each fix, or a
 * point in central Beijing.
 */
public class LocationClient {
	/** The property that gives the reported position, e.g. "31.2304,121.4737". */
	public static final String POSITION_PROPERTY = "location.latlng";
	private static final String DEFAULT_POSITION = "39.915119,116.403963";
	private static final float RADIUS = 30f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private int scanSpan;
	private boolean started;

	private final Runnable repeat = new Runnable() {
		public void run() {
			report();
			handler.postDelayed(this, scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	/** The stand-in needs no key. */
	public void setAK(String key) {
	}

	/** Takes the scan span; the app sets its options before {@link #start()}. */
	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		if (scanSpan >= 1000) {
			handler.postDelayed(repeat, scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(repeat);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix soon; it comes only while the client is started. */
	public void requestLocation() {
		handler.post(new Runnable() {
			public void run() {
				if (started) {
					report();
				}
			}
		});
	}

	private void report() {
		String[] latlng = System.getProperty(POSITION_PROPERTY, DEFAULT_POSITION).split(",");
		BDLocation location = new BDLocation(Double.parseDouble(latlng[0].trim()),
				Double.parseDouble(latlng[1].trim()), RADIUS, 0f);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
