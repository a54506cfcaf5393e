// Stand-in for the Baidu map search SDK class MKShareUrlResult, written from the app's calls (not the vendor's code).
package com.baidu.mapapi.search;

/**
 * The answer of a share-link request: only named in the app's listeners; the stand-in never makes one.
 */
public class MKShareUrlResult {
}
