// Stand-in for the Baidu map SDK class LocationData, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.map;

/**
 * A position fix as the map shows it: degrees, accuracy in metres, heading in degrees.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;

	@Override
	public String toString() {
		return "LocationData[" + latitude + "," + longitude + " r=" + accuracy + "]";
	}
}
