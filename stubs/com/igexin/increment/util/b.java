// Stand-in for the push SDK's (igexin) class com.igexin.increment.util.b, written from the app's
// calls (DownloadNotifier). Not the vendor's code.
package com.igexin.increment.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.igexin.download.a;
import com.igexin.download.e;

/**
 * Helpers of the increment download: storage check and its notifications.
 */
public class b {

	/**
	 * Whether external storage (the SD card) is mounted.
	 */
	public static boolean a() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The notification id of a download (the same as com.igexin.download.e gives).
	 */
	public static int a(int downloadId) {
		return e.a(downloadId);
	}

	/**
	 * The progress notification of a running download; {@code previous} is its last one or null.
	 */
	public static Notification a(Context context, Notification previous, a download) {
		return e.builder(context, previous)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(download.d)
				.setContentText(download.progress + "%")
				.setProgress(100, download.progress, false)
				.setOngoing(true)
				.build();
	}

	/**
	 * The notification of a finished download; tapping it broadcasts {@code install}.
	 */
	public static Notification a(Context context, a download, Intent install, Notification previous) {
		PendingIntent pi = PendingIntent.getBroadcast(context, download.a, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return e.builder(context, previous)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(download.d)
				.setContentText("下载完成，点击安装")
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
	}
}
