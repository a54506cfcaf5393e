// Stand-in for the Baidu map search SDK class MKSuggestionInfo, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

/**
 * One suggested place name (key).
 */
public class MKSuggestionInfo {
	public String key;
}
