/*
 * Dispatches the service's messages. msg.obj carries a record id as text, parsed to a long, or 0
 * when absent. Message 1 runs all periodic tasks, 0 starts a stored download, 2 starts a pending
 * download and records a statistic, and 3 cancels a completed-table record and records a
 * statistic.
 */
package com.talvetro.gamecenter.service;

import android.os.Handler;
import android.os.Message;

import com.talvetro.gamecenter.ui.DebugLog;

final class ServiceHandler extends Handler {
	private SkynetService service;
	ServiceHandler(SkynetService service){
		this.service = service;
	}
	@Override
	public final void handleMessage(Message msg) {
		// msg.obj must print as a decimal number, for example 42 becomes "42" and then 42L; any
		// other text throws NumberFormatException.
		long id = msg.obj != null ? Long.parseLong(msg.obj.toString()) : 0L;
		switch (msg.what) {
		case 1:// 本地周期任务
			service.runAllTasks();
			// Message 1 re-posts itself, so the periodic cycle keeps running once started.
			sendEmptyMessageDelayed(1,
					SkynetService.SYNC_INTERVAL);
			break;
		case 0:// 下载新任务
			SkynetDatabase.DownloadRecord rc = SkynetDatabase.getDownloadById(id);
			if (rc != null) {
				service.startDownload(rc.id);
			}
			break;
		case 3: // 暂停下载
			rc = SkynetDatabase.getCompletedDownloadById(id);
			if (rc != null) {
				service.cancelTask(rc.id);
				service.recordStatistics(rc.type, rc.adId,
						rc.type == 1 ? 3 : 4, rc.extras);
			}
			break;
		case 2:// 启动待下载任务
			SkynetDatabase.DownloadRecord pending = SkynetDatabase
					.getDownloadById(id);
			// Records with status 3 are not started.
			if (pending != null && pending.status != 3) {
				DebugLog.logger.info("SkynetService","启动下载" + pending.id);
				service.startDownload(pending.id);
				service.recordStatistics(pending.type, pending.adId,
						pending.type == 1 ? 2 : 3, pending.extras);
			} else {
				DebugLog.logger.info("SkynetService","没有未下载的!");
			}
			break;
		}
		super.handleMessage(msg);
	}

}
