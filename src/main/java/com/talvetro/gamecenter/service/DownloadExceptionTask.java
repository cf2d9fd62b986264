/*
 * Reacts to a failed download. It forgets the task in the service and clears its completed flag,
 * so later progress callbacks cancel rather than show the notification. It then cancels the
 * notification, records a failure statistic, deletes the stored record and posts message 0 with
 * the task id.
 */
package com.talvetro.gamecenter.service;

import com.talvetro.download.DownloadTask;
import com.talvetro.gamecenter.ui.DebugLog;

final class DownloadExceptionTask implements Runnable{

	private final DownloadTask task;
	private SkynetService service;
	DownloadExceptionTask(SkynetService service,DownloadTask task){
		this.service = service;
		this.task = task;
	}
	
	@Override
	public final void run() {
		
		service.downloadTasks.remove(""+ task.taskId);
		task.completed =false;
		service.notificationManager.cancel((int) task.taskId);
		SkynetDatabase.DownloadRecord record = SkynetDatabase
				.getDownloadById(task.taskId);
		if (record != null) {
			// The event code is 3 for type 1 and 4 otherwise, the same codes ServiceHandler
			// records for a paused download.
			service.recordStatistics(record.type, record.adId,
					record.type == 1 ? 3 : 4, record.extras);
		}
		DebugLog.logger.debug("SkynetService", "onDownloadException-->" + task.taskId);
		SkynetDatabase.deleteDownload(task.taskId);
		service.downloadTasks.remove("" + task.taskId);
		service.sendMessage(0, task.taskId);
	}

}
