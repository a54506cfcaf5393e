// Stand-in for the Baidu map search SDK class MKGeocoderAddressComponent, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

/**
 * The parts of an address; the app reads the city.
 */
public class MKGeocoderAddressComponent {
	public String city;
}
