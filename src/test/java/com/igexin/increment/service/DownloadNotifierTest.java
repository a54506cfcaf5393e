/*
 * Feeds DownloadNotifier download lists the way the push service reports them, then reads the
 * resulting notifications from Robolectric's notification manager. Each case changes the same
 * download object and reports it again. The cases are progress, the finished install offer, the
 * five-minute stop by ExpiryCheckTask, reports arriving while checks run, and a removed SD card.
 * Downloads are registered in the downloads map reached through d.a(app()), and in one test also
 * in IncrementService.basicDataHelper, which the finish must clear.
 */
package com.igexin.increment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.example.pinchuzudesign2.AppTest;
import com.igexin.download.a;
import com.igexin.download.d;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;

/** The push service's download listener keeps download notifications, stops stale ones. */
public class DownloadNotifierTest extends AppTest {

	private static NotificationManager nm() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text of the download's notification, null when none is shown. */
	private static String shown(int id) {
		Notification n = shadowOf(nm()).getNotification(id);
		// The progress or status line is read from the notification's EXTRA_TEXT.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** A running download with a quarter of its bytes, as the push service lists it. */
	private static a running(int id) {
		a download = new a();
		download.a = id;
		download.d = "更新包";
		download.e = "/sdcard/update" + id + ".apk";
		download.j = 192;
		download.total = 1000;
		download.t = 250;
		// Registered under its id so the notifier's removals can be seen in the map.
		d.a(app()).downloads.put(id, download);
		return download;
	}

	private static void report(DownloadNotifier notifier, a download) {
		notifier.a(Collections.singletonList(download));
	}

	@Test
	public void progressIsShownUpdatesAreHeldFiveSecondsAndTheFinishOffersTheInstall() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadNotifier notifier = new DownloadNotifier(app());
		a download = running(501);
		IncrementService.basicDataHelper.put(501, "record");
		report(notifier, download);
		// With total 1000 and t 250 the text reads 25%.
		assertEquals("25%", shown(501));

		download.t = 500;
		report(notifier, download);
		// Now half done, yet the text stays at 25% because another update within five seconds is
		// held.
		assertEquals("25%", shown(501));

		download.j = 200;
		report(notifier, download);
		// With j set to 200, the next report replaces the progress text with the install offer.
		assertEquals("下载完成，点击安装", shown(501));
		// Tapping the notification opens an intent carrying the install action and the file's
		// path.
		Intent install = shadowOf(shadowOf(nm()).getNotification(501).contentIntent).getSavedIntent();
		assertEquals("install", install.getStringExtra("action"));
		assertEquals("/sdcard/update501.apk", install.getStringExtra("filepath"));
		assertFalse(d.a(app()).downloads.containsKey(501));
		// Finishing drops the download from both maps.
		assertFalse(IncrementService.basicDataHelper.containsKey(501));
	}

	@Test
	public void aDownloadWithoutProgressForFiveMinutesIsStoppedThenTheTimerEnds() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadNotifier notifier = new DownloadNotifier(app());
		a download = running(502);
		report(notifier, download);
		Timer timer = notifier.timer;
		// The test runs the timer's task itself, five minutes and a moment after the last progress.
		timer.cancel();
		// 300001 ms ago, one more than the five-minute limit of 300000.
		notifier.startTimes.put(502, System.currentTimeMillis() - 5 * 60 * 1000 - 1);
		ExpiryCheckTask check = new ExpiryCheckTask(notifier, nm());
		check.run();
		assertEquals("下载已停止", shown(502));
		assertTrue(download.M);
		assertFalse(d.a(app()).downloads.containsKey(502));

		// With no downloads left, the second run ends the timer and clears the field.
		check.run();
		assertNull(notifier.timer);
	}

	@Test
	public void downloadsReportedWhileTheTimerChecksKeepTheChecksRunning() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadNotifier notifier = new DownloadNotifier(app());
		a finished = running(504);
		finished.j = 200;
		finished.M = true;
		report(notifier, running(505));
		// The push service reports new downloads on its thread while the timer thread checks.
		Thread reports = new Thread(() -> {
			for (int id = 506; id < 20000; id++) {
				// Every report pairs the same finished download with a new running one while the
				// main thread keeps checking.
				notifier.a(Arrays.asList(finished, running(id)));
			}
		});
		reports.start();
		ExpiryCheckTask check = new ExpiryCheckTask(notifier, nm());
		while (reports.isAlive()) {
			// The test passes only if the check never throws while the other thread reports.
			check.run();
		}
		// Stops the timer the reports started.
		notifier.timer.cancel();
	}

	@Test
	public void withoutAnSdCardTheFirstReportWarnsAndLaterOnesWaitUntilItIsBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadNotifier notifier = new DownloadNotifier(app());
		a download = running(503);
		report(notifier, download);
		// With no card, the first report warns with a toast and still shows progress.
		assertEquals("当前SD卡不可用，请检查设置。", ShadowToast.getTextOfLatestToast());
		assertEquals("25%", shown(503));

		download.j = 200;
		report(notifier, download);
		// The finish waits while the card is missing.
		assertEquals("25%", shown(503));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		report(notifier, download);
		// Once the card is mounted, the same report completes the download.
		assertEquals("下载完成，点击安装", shown(503));
	}
}
