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

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
		if (started) {
			handler.removeCallbacks(repeat);
			schedule();
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			schedule();
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(repeat);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix soon; 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			public void run() {
				if (started) {
					report();
				}
			}
		});
		return 0;
	}

	private void schedule() {
		if (scanSpan >= 1000) {
			handler.postDelayed(repeat, scanSpan);
		}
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
