// Stand-in for the push SDK's (igexin) class com.igexin.increment.data.b, written from the app's
// calls (DownloadNotifier). Not the vendor's code.
package com.igexin.increment.data;

/**
 * What the push service keeps about an increment download (IncrementService.notificationInfoMap).
 */
public class b {

	private final String k;

	public b(String k) {
		this.k = k;
	}

	/**
	 * The value reported with IncrementService.notifyDownloadSuccess when the download finishes;
	 * null or "" reports nothing.
	 */
	public String k() {
		return k;
	}
}
