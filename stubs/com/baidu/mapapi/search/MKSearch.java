// Stand-in for the Baidu map search SDK class MKSearch, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Map search over the places listed in places.txt (next to this class on the classpath): POI
 * search and name suggestions in a city, reverse geocoding to the nearest place, and driving
 * routes. Like the SDK, each call returns at once and its answer reaches the listener later on
 * the main thread.
 */
public class MKSearch {
	/** The error a search gets when nothing matches. */
	private static final int ERROR_NOT_FOUND = 100;

	private static List<MKPoiInfo> places;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/** Stops answering: results still on their way are dropped. */
	public void destory() {
		listener = null;
	}

	/** Accepted and ignored: the stand-in's routes go straight through the given points. */
	public void setDrivingPolicy(int policy) {
	}

	/** The places in the city whose name holds the key, an exact name first; error 100 when none. */
	public void poiSearchInCity(String city, String key) {
		final ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo p : inCity(city, key)) {
			found.add(p.name.equals(key) ? 0 : found.size(), p);
		}
		deliver(new Runnable() {
			public void run() {
				if (found.isEmpty()) {
					listener.onGetPoiResult(null, 0, ERROR_NOT_FOUND);
				} else {
					listener.onGetPoiResult(new MKPoiResult(found), 0, 0);
				}
			}
		});
	}

	/**
	 * The names in the city that hold the typed text; error 100 when none. Blank text gets an
	 * empty list.
	 */
	public void suggestionSearch(String key, String city) {
		final String text = key.trim();
		final ArrayList<MKSuggestionInfo> found = new ArrayList<MKSuggestionInfo>();
		if (text.length() > 0) {
			for (MKPoiInfo p : inCity(city, text)) {
				MKSuggestionInfo info = new MKSuggestionInfo();
				info.key = p.name;
				found.add(info);
			}
		}
		final boolean none = found.isEmpty() && text.length() > 0;
		deliver(new Runnable() {
			public void run() {
				if (none) {
					listener.onGetSuggestionResult(null, ERROR_NOT_FOUND);
				} else {
					listener.onGetSuggestionResult(new MKSuggestionResult(found), 0);
				}
			}
		});
	}

	/** The address of the place nearest to the point, for that point. */
	public void reverseGeocode(GeoPoint point) {
		MKPoiInfo nearest = null;
		double best = Double.MAX_VALUE;
		for (MKPoiInfo p : places()) {
			double d = distance(p.pt, point);
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.type = MKAddrInfo.MK_REVERSEGEOCODE;
		info.geoPt = point;
		info.strAddr = nearest.address;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.city = nearest.city;
		deliver(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		drivingSearch(startCity, start, endCity, end, new ArrayList<MKWpNode>());
	}

	/** One plan of one route from start through the waypoints, in order, to end. */
	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end,
			List<MKWpNode> waypoints) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(start.pt);
		for (MKWpNode node : waypoints) {
			points.add(node.pt);
		}
		points.add(end.pt);
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start,
				new MKRoutePlan(new MKRoute(points)));
		deliver(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
	}

	/** Hands an answer to the listener on the main thread, unless destory came first. */
	private void deliver(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					answer.run();
				}
			}
		});
	}

	/** The places in the city whose name holds the text; "北京" and "北京市" name the same city. */
	private static List<MKPoiInfo> inCity(String city, String text) {
		List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo p : places()) {
			if (stripShi(p.city).equals(stripShi(city)) && p.name.contains(text)) {
				found.add(p);
			}
		}
		return found;
	}

	private static String stripShi(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** Plain degrees, longitude shrunk by the latitude: enough to rank nearby places. */
	private static double distance(GeoPoint a, GeoPoint b) {
		double dLat = (a.getLatitudeE6() - b.getLatitudeE6()) / 1E6;
		double dLng = (a.getLongitudeE6() - b.getLongitudeE6()) / 1E6
				* Math.cos(Math.toRadians(b.getLatitudeE6() / 1E6));
		return dLat * dLat + dLng * dLng;
	}

	/** Reads places.txt once: name, city, address, latitude, longitude, tab-separated. */
	private static synchronized List<MKPoiInfo> places() {
		if (places != null) {
			return places;
		}
		List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
		InputStream in = MKSearch.class.getResourceAsStream("places.txt");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				MKPoiInfo p = new MKPoiInfo();
				p.name = f[0];
				p.city = f[1];
				p.address = f[2];
				p.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[3]) * 1E6),
						(int) Math.round(Double.parseDouble(f[4]) * 1E6));
				list.add(p);
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("places.txt cannot be read", e);
		}
		places = list;
		return places;
	}
}
