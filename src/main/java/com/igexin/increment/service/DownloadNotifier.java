/*
 * Turns each batch of download updates into status-bar notifications and cancels any download
 * whose tracked time goes stale. Each call to a(Collection) stores the batch in downloads, updates
 * startTimes per download id and builds, posts or cancels a notification according to each
 * download's j value. The first update that reaches the loop starts a Timer running
 * ExpiryCheckTask every 5000 ms. That task cancels downloads whose startTimes entry is older than
 * timeoutMillis, finding them through findDownloadById. Both sides lock this instance, so
 * startTimes, expiredIds and timer are only touched under that lock.
 */
package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.igexin.increment.data.Consts;
import com.igexin.increment.view.IncrementDialogView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 下载状态的通知，超时未更新的下载会被取消
 */
public class DownloadNotifier implements com.igexin.download.c {

	private Context context; 
	/**
	 * Static, so every instance shares it. Keyed by download id (download.a) to the last
	 * Notification posted, which is handed back to the builders so they can rework it.
	 */
	public static Map notifications = new HashMap();
	/**
	 * 300000 ms; ExpiryCheckTask cancels a download whose startTimes entry is older than this.
	 */
	long timeoutMillis = 5 * 60 * 1000;
	/**
	 * A batch arriving less than this long after the last processed one is dropped unless some
	 * download in it has j equal to 200.
	 */
	private static final long MIN_ALEART_INTERVAL = 5000L;
	private long lastUpdateTime = 0L;
	/**
	 * Download id to a millisecond timestamp. ExpiryCheckTask reads it and removes entries from it
	 * while holding the lock on this instance.
	 */
	Map startTimes = new HashMap();
	/**
	 * Filled and emptied within one ExpiryCheckTask run, so that expired ids are removed from
	 * startTimes only after the scan of its entries ends.
	 */
	List expiredIds = new ArrayList();
	Timer timer = null;
	/**
	 * The last batch passed to a(Collection), which findDownloadById scans; null until the first
	 * batch is stored.
	 */
	private Collection downloads = null;
	/**
	 * Goes false once the SD-card toast has been shown, so the toast is not repeated while the
	 * card stays unavailable.
	 */
	private boolean sdCardAvailable = true;

	public DownloadNotifier(Context c) {
		this.context = c;
		
	}

/**
 * Marks the download with M, builds a replacement notification from its d field, calls b with its
 * id, and cancels the notification shown for it. The caller posts the returned notification; both
 * the default case of a(Collection) and ExpiryCheckTask use this.
 */
final Notification cancelDownloadNotification(NotificationManager nm,com.igexin.download.a download) {
		download.M = true;
		Notification notification = com.igexin.download.e.a(context, download.d);
		com.igexin.download.d.a(context).b(download.a);
		nm.cancel(com.igexin.download.e.a(download.a));
		return notification;
		
	}

	/**
	 * The M flag makes this run once per download; a later call returns null, so the caller posts
	 * nothing new.
	 */
	private Notification sendInstallNotification(com.igexin.download.a dl, NotificationManager nm, Notification n) {
		Notification notification = null;
		if (!dl.M) {
			dl.M = true;
			
			Intent intent = new Intent("com.igexin.increment");
			intent.putExtra("action","install");
			intent.putExtra("filepath",dl.e);
			intent.putExtra("downloadId",dl.a);
			intent.putExtra("verifyCode",Consts.verifyCode);

			// Moves the dialog's progress bar to 100 and hands it the file path before the install
			// notification is built.
			IncrementDialogView.updateProcessBarStatus(dl.a,100,dl.e);
			notification = com.igexin.increment.util.b.a(context, dl, intent, n );
		}
		
		return notification;
	}

	/**
	 * Linear scan of the stored batch; returns null when no id matches or before any batch has
	 * been stored.
	 */
	com.igexin.download.a findDownloadById(int downloadId){
		
		if(downloads != null){
			Iterator it = downloads.iterator();
			while(it.hasNext()){
				com.igexin.download.a download = (com.igexin.download.a)it.next();
				if(download.a == downloadId){
					return download;
				}
			}
		}
		return  null;
	}
	
	@Override
	public synchronized void a(Collection downloads){
		// An empty batch returns at once and leaves all stored state as it was.
		if(downloads != null && downloads.size() == 0){
			return;
		}
		
		boolean isSdAvailable = com.igexin.increment.util.b.a();
		// SD卡不可用时只提示一次，直到再次可用
		if (isSdAvailable||sdCardAvailable) { 
			if (!isSdAvailable) {
				Toast.makeText(this.context, "当前SD卡不可用，请检查设置。", Toast.LENGTH_SHORT).show();
				sdCardAvailable = false;
			}else{
				sdCardAvailable = true;
			}
			
			this.downloads = downloads;

			// Example: last processed at 10000, now 13000 → delta 3000 < 5000, so the batch goes
			// on only if one entry has j 200.
			long deltaMillis = System.currentTimeMillis() - lastUpdateTime;
			if (deltaMillis < MIN_ALEART_INTERVAL) {
				System.out.println("mDownloads size = " + this.downloads.size());
				boolean updated = false;
				Iterator it = this.downloads.iterator();
				while (it.hasNext()) {
					com.igexin.download.a download = (com.igexin.download.a) it.next();
					if (download.j == 200) {
						updated = true;
						break;
					}
				}

				if (!updated) {
					return;
				}
			}

			this.lastUpdateTime = System.currentTimeMillis();

			final NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			Iterator it = downloads.iterator();
			while (it.hasNext()) {
				com.igexin.download.a download= (com.igexin.download.a) it.next();
				download.a();

				// j 200 stops tracking; a first sighting records now; later batches refresh the
				// time only when t is nonzero. Otherwise the timeout keeps counting from the older
				// time.
				if (download.j == 200) {
					this.startTimes.remove(download.a);
				} else if (this.startTimes.get(download.a) == null) {
					this.startTimes.put(download.a, System.currentTimeMillis());
				} else if (download.t != 0L) {
					this.startTimes.put(download.a, System.currentTimeMillis());
				}

				// Created lazily; ExpiryCheckTask cancels it and sets it to null once startTimes
				// is empty, so a later batch starts a new one.
				if (this.timer == null) {
					this.timer = new Timer();
					this.timer.schedule(new ExpiryCheckTask(this, nm), 100L, 5000L);
				}

				Notification notification = null;
				Notification n = (Notification)notifications.get(download.a);
				switch (download.j) {
				// Only when i is 1: cancels the shown notification, forgets it in the static map
				// and sets N; no new notification is posted.
				case 193:
					if (download.i == 1) {
						nm.cancel(com.igexin.download.e.a(download.a));
						notifications.remove(download.a);
						download.N = true;
					}
					break;				
				case 192:
					notification = com.igexin.increment.util.b.a(context,n,download);
					break;
				case 200:
					notification = sendInstallNotification(download, nm, n);
					// Calls b with the id, as cancelDownloadNotification does, then calls b on a
					// helper built from IncrementService.basicDataHelper.
					com.igexin.download.d.a(context).b(download.a);
					
					com.igexin.increment.a.a dbhelp = new com.igexin.increment.a.a(IncrementService.basicDataHelper);
					dbhelp.b(download.a);
					
					com.igexin.increment.data.b remotedata = (com.igexin.increment.data.b)IncrementService.notificationInfoMap.get(download.a);
					// The success report is sent only when the stored info for this id has a
					// non-empty k().
					if(remotedata != null){
						if(remotedata.k() != null && !remotedata.k().equals("")){
							IncrementService.notifyDownloadSuccess(remotedata.k());
						}
					} 
					break;
				default:
					// Any other j value cancels once per download (guarded by M) and stops its
					// timeout tracking.
					if(!download.M){
						notification = cancelDownloadNotification(nm, download);
						startTimes.remove(download.a);
					}
				}
				
				// Cases that built nothing, such as 193 or a repeated 200, leave the notification
				// map and status bar unchanged.
				if (notification != null){
					notifications.put(download.a, notification);
					nm.notify(com.igexin.increment.util.b.a(download.a), notification);
				}
			}
			return;
		}
		
	}
}
