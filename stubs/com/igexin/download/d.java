// Stand-in for the push SDK's (igexin) class com.igexin.download.d, written from the app's calls
// (DownloadNotifier). Not the vendor's code.
package com.igexin.download;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's list of this app's downloads, keyed by download id. The push host puts records in
 * {@link #downloads}; DownloadNotifier drops one with {@link #b(int)} when it finishes or stops.
 */
public class d {

	private static d instance;

	public final Map<Integer, a> downloads = new HashMap<Integer, a>();

	/**
	 * The one list of the process (the context is not needed here).
	 */
	public static synchronized d a(Context context) {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	/**
	 * Drops the download with this id from the list.
	 */
	public void b(int id) {
		downloads.remove(id);
	}
}
