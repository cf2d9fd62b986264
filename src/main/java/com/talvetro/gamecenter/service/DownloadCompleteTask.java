/*
 * Handles a finished download. It moves the download's database record into the service's
 * pendingItems map, keyed by package name, where PackageAddedReceiver later finds it. It then
 * records a statistic event and deletes the record. While the task's completed flag is set, it
 * also cancels the item's notification and opens the system package installer on the downloaded
 * file. Finally it drops the task from downloadTasks and posts message 0 with the task id.
 */
package com.talvetro.gamecenter.service;

import android.content.Intent;
import android.net.Uri;

import com.talvetro.download.DownloadTask;
import com.talvetro.gamecenter.bean.NotificationInfo;
import com.talvetro.gamecenter.ui.DebugLog;

import java.io.File;

final class DownloadCompleteTask implements Runnable {

	private final DownloadTask task;
	private SkynetService service;
	DownloadCompleteTask(SkynetService service, DownloadTask task){
		this.service = service;
		this.task = task;
	}
	
	@Override
	public final void run() {
		SkynetDatabase.DownloadRecord record = SkynetDatabase.getDownloadById((int) task.taskId);
		if (record != null) {
			service.pendingItems.put(record.packageName, record);
			// The event code is 4 for type 1 records and 5 for any other type.
			service.recordStatistics(record.type, record.adId,
					record.type == 1 ? 4 : 5, record.extras);
		}
		SkynetDatabase.deleteDownload(task.taskId);
		DebugLog.logger.debug("SkynetService", "onDownloadComplete-->" + task.taskId);
		if (task.completed) {
			NotificationInfo info = new NotificationInfo();
			info.type = "TYPE_INSTALL";
			info.taskId = task.item.id;
			info.path = task.item.path;
			if (task.completed) {
				String path = task.item.path;
				// The path must contain ".apk" after its last slash, or substring throws; for
				// example, "/sdcard/dl/Demo.apk" yields "Demo", which starts the notification
				// title.
				path = path.substring(path.lastIndexOf("/") + 1,
						path.lastIndexOf(".apk"));
				info.title = path
						+ service.stringProvider.getString("DOWNLOAD_COMPLETE_AND_INSTALL");

			} else {
				info.title = service.stringProvider
						.getString("SERVICE_NEW_GAME_MSG");
			}

			// With the flag cleared, any later progress callback for this task cancels the
			// notification instead of showing it again (see DownloadProgressTask).
			task.completed = false;
			service.notificationManager.cancel((int) task.item.id);
			final Uri uri = Uri.fromFile(new File(info.path));
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// A Service has no activity task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			service.startActivity(intent);
		}
		service.downloadTasks.remove("" + task.taskId);
		// ServiceHandler handles message 0 by starting a download only if a record with this id is
		// still found.
		service.sendMessage(0, task.taskId);
	}

}
