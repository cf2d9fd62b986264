/*
 * Reacts to a paused download by dropping it from downloadTasks, clearing its completed flag and
 * cancelling its notification. It then posts message 3 with the item id, and ServiceHandler
 * cancels the task and records a statistic. The database record is kept.
 */
package com.talvetro.gamecenter.service;

import com.talvetro.download.DownloadTask;
import com.talvetro.gamecenter.ui.DebugLog;

final class DownloadPauseTask implements Runnable {

	private final DownloadTask task;
	private SkynetService service;
	DownloadPauseTask(SkynetService service,DownloadTask task){
		this.service = service;
		this.task = task;
	}
	
	@Override
	public final void run() {
		service.downloadTasks.remove(""+ task.taskId);
		task.completed =false;
		service.notificationManager.cancel((int) task.taskId);
		DebugLog.logger.debug("SkynetService", "onDownloadPause-->" + task.taskId);
		service.sendMessage(3, task.item.id);
	}

}
