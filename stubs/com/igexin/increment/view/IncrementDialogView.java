// Stand-in for the push SDK's (igexin) class com.igexin.increment.view.IncrementDialogView,
// written from the app's calls (DownloadNotifier). Not the vendor's code.
package com.igexin.increment.view;

import java.util.HashMap;
import java.util.Map;

/**
 * The increment's download dialog. The app only reports a download's progress bar status, which
 * is kept per download id.
 */
public class IncrementDialogView {

	private static final Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> filePaths = new HashMap<Integer, String>();

	/**
	 * Sets the progress (percent) and the file of the download with this id.
	 */
	public static void updateProcessBarStatus(int downloadId, int percent, String filePath) {
		progress.put(downloadId, percent);
		filePaths.put(downloadId, filePath);
	}
}
