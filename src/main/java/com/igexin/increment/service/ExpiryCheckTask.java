package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

/**
 * 定时检查长时间未更新的下载，并取消其通知
 */
final class ExpiryCheckTask extends TimerTask {

    final NotificationManager notificationManager;
    final DownloadNotifier owner;

    ExpiryCheckTask(DownloadNotifier owner, NotificationManager manager) {
        this.owner = owner;
        this.notificationManager = manager;
    }

    /**
     * Runs every 5000 ms on the timer thread. With nothing tracked it stops its timer and clears
     * owner.timer so the next update can start a new one. It holds the owner's lock, as the
     * owner's updates do, so startTimes and timer do not change under it.
     */
    @Override
    public void run() {
        synchronized (owner) {
            if (owner.startTimes.size() == 0) {
                owner.timer.cancel();
                owner.timer = null;
            } else {
                Iterator it = owner.startTimes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    int downloadId = (Integer) entry.getKey();
                    long startTime = (Long) entry.getValue();
                    long now = System.currentTimeMillis();
                    // Strictly greater: an entry exactly 300000 ms old waits for the next run.
                    if (now - startTime > owner.timeoutMillis) {
                        owner.expiredIds.add(downloadId);
                    }
                }

                // Ids are collected first and removed afterwards. Removing from startTimes while
                // iterating its entry set would throw ConcurrentModificationException.
                if (owner.expiredIds.size() > 0) {
                    it = owner.expiredIds.iterator();
                    while (it.hasNext()) {
                        int downloadId = (Integer) it.next();
                        owner.startTimes.remove(downloadId);

                        com.igexin.download.a download = owner.findDownloadById(downloadId);
                        // An id missing from the latest collection only loses its start time.
                        if (download != null) {
                            Notification notification = owner.cancelDownloadNotification(notificationManager, download);
                            notificationManager.notify(com.igexin.download.e.a(downloadId), notification);
                        }
                    }
                    owner.expiredIds.clear();
                }
            }
        }
    }
}
