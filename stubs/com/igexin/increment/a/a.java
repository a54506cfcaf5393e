// Stand-in for the push SDK's (igexin) class com.igexin.increment.a.a, written from the app's
// calls (DownloadNotifier). Not the vendor's code.
package com.igexin.increment.a;

import java.util.Map;

/**
 * Access to the increment's records kept per download id (IncrementService.basicDataHelper).
 */
public class a {

	private final Map records;

	public a(Map records) {
		this.records = records;
	}

	/**
	 * Drops the record of this download id.
	 */
	public void b(int downloadId) {
		records.remove(downloadId);
	}
}
