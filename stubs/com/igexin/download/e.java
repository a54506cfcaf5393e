// Stand-in for the push SDK's (igexin) class com.igexin.download.e, written from the app's calls
// (DownloadNotifier, ExpiryCheckTask). Not the vendor's code.
package com.igexin.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Download notifications: their ids and the notification of a stopped download.
 */
public class e {

	private static final String CHANNEL = "download";

	/**
	 * The notification id of a download: the download id itself.
	 */
	public static int a(int downloadId) {
		return downloadId;
	}

	/**
	 * The notification shown when the download titled {@code title} has stopped.
	 */
	public static Notification a(Context context, String title) {
		return builder(context, null)
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle(title)
				.setContentText("下载已停止")
				.setAutoCancel(true)
				.build();
	}

	/**
	 * A builder on the download channel (made on first use). A previous notification of the same
	 * download keeps its time, so the entry stays in place when it is replaced.
	 */
	public static Notification.Builder builder(Context context, Notification previous) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		if (previous != null) {
			builder.setWhen(previous.when);
		}
		return builder;
	}
}
