// Stand-in for the Baidu location SDK class LocationClientOption, written from the app's calls (not the vendor's code).
package com.baidu.location;

/**
 * How a {@link LocationClient} locates. The stand-in uses the scan span (the time between fixes
 * while started, in ms; below 1000 means no repeats) and ignores the other settings.
 */
public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disable) {
	}
}
