// Stand-in for the Baidu map search SDK class MKSuggestionInfo, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

/**
 * One suggested place name (key) and its city.
 */
public class MKSuggestionInfo {
	public String key;
	public String city;
}
