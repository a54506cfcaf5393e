// Stand-in for the push SDK's (igexin) class com.igexin.download.a, written from the app's calls
// (DownloadNotifier, ExpiryCheckTask, util.b). Not the vendor's code.
package com.igexin.download;

/**
 * One download record, as the push service reports it to a {@link c}. Field names are the ones
 * the app reads; the push host fills them.
 */
public class a {

	/** Download id. */
	public int a;
	/** Title shown in the download's notifications. */
	public String d;
	/** Path of the downloaded file. */
	public String e;
	/** With status 193, the value 1 makes DownloadNotifier drop the download's notification. */
	public int i;
	/**
	 * Status: 192 downloading (progress shown), 200 finished (install offered), 193 see {@link #i};
	 * any other value stops the download.
	 */
	public int j;
	/** Bytes received so far (0 while nothing has arrived). */
	public long t;
	/** Size of the whole file in bytes (0 when not known). */
	public long total;
	/** Percentage received, worked out by {@link #a()}. */
	public int progress;
	/** Set once the final (install or stopped) notification has been built. */
	public boolean M;
	/** Set when the notification of a status-193 download was dropped. */
	public boolean N;

	/**
	 * Works out {@link #progress} from the bytes received and the size.
	 */
	public void a() {
		progress = total > 0 ? (int) (t * 100 / total) : 0;
	}
}
