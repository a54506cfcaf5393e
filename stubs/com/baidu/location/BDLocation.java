// Stand-in for the Baidu location SDK class BDLocation, written from the app's calls (not the vendor's code).
package com.baidu.location;

/**
 * One position fix: degrees, accuracy radius in metres and heading in degrees.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float derect;

	BDLocation(double latitude, double longitude, float radius, float derect) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return derect;
	}
}
