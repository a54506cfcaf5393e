// Stand-in for the Baidu map search SDK class MKTransitRouteResult, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

/**
 * The answer of a transit search: only named in the app's listeners; the stand-in never makes one.
 */
public class MKTransitRouteResult {
}
