/*
 * Carries a task and its column values in a Runnable, so the row keyed by the task's taskId is
 * updated on whichever thread runs it.
 */
package com.talvetro.download;

import android.content.ContentValues;

import com.talvetro.gamecenter.service.SkynetDatabase;

/**
 * 在主线程中把任务的状态写入数据库记录
 */
final class DownloadRowUpdate implements Runnable {

	private final DownloadTask task;
	private final ContentValues values;

	DownloadRowUpdate(DownloadTask task, ContentValues values) {
		this.task = task;
		this.values = values;
	}

	@Override
	public final void run() {
		SkynetDatabase.updateDownload(task.taskId, values);
	}

}
