// Stand-in for the push SDK's (igexin) class com.igexin.increment.service.IncrementService,
// written from the app's calls (DownloadNotifier). Not the vendor's code.
package com.igexin.increment.service;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * What the increment service shares with DownloadNotifier: its records and info per download id,
 * and the report of a finished download.
 */
public class IncrementService {

	/** The increment's records, keyed by download id; com.igexin.increment.a.a drops them. */
	public static final Map basicDataHelper = new HashMap();
	/** Download id to its com.igexin.increment.data.b, filled by the push host. */
	public static final Map notificationInfoMap = new HashMap();

	/**
	 * Reports a finished download. The push service it goes to is not part of this build, so the
	 * report is written to the log.
	 */
	public static void notifyDownloadSuccess(String info) {
		Log.i("IncrementService", "download success: " + info);
	}
}
