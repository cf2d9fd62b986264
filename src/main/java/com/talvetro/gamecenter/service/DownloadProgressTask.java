/*
 * Reports download progress. While the task's completed flag is set, it shows a progress
 * notification titled with the APK file name; otherwise it cancels the notification for the item
 * id. The complete, pause and exception tasks clear that flag, so progress arriving after them
 * hides the notification instead of redrawing it.
 */
package com.talvetro.gamecenter.service;

import android.app.NotificationManager;
import android.content.Context;

import com.talvetro.download.DownloadTask;
import com.talvetro.gamecenter.bean.NotificationInfo;
import com.talvetro.gamecenter.ui.DebugLog;

final class DownloadProgressTask implements Runnable {

	private SkynetService service;
	private final int progress;
	private final DownloadTask task;
	DownloadProgressTask(SkynetService service, int progress, DownloadTask task){
		this.service = service;
		this.progress = progress;
		this.task = task;
	}
	
	@Override
	public final void run() {

		int p = progress;
		// Negative progress is clamped to 0, so the notification never shows a value below zero.
		if (p < 0) {
			p = 0;
		}

		DebugLog.logger.debug("SkynetService", "onDownloadChange-->" + task.taskId
				+ "-->" + p);
		if (task.completed) {
			NotificationInfo info = new NotificationInfo();
			info.type = "TYPE_PROCESS";
			info.path = task.item.path;
			info.taskId = task.taskId;
			info.packageName = task.item.packageName;
			info.progress = p;
			String path = task.item.path;
			// For "/x/Demo.apk" the title becomes "Demo"; a path without ".apk" after its last
			// slash makes substring throw.
			path = path.substring(path.lastIndexOf("/") + 1,
					path.lastIndexOf(".apk"));
			info.title = path;
			service.showNotification(info);
		} else {
			// The notification manager is fetched lazily here if the service has not set it yet.
			if (service.notificationManager == null) {
				service.notificationManager = (NotificationManager) service
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			service.notificationManager.cancel((int) task.item.id);
		}
	}

}
