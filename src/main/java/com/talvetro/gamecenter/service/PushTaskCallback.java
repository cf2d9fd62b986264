/*
 * Handles the server's push response, but only when external storage is mounted. It keeps the
 * pushed downloads whose packages are not installed and saves them to the database. It then looks
 * each one up by package and posts message 2 with its record id, so ServiceHandler starts it. It
 * also stores a positive checkpoint as the last push timestamp, stamps the request time and saves
 * the shared config. If storage is not mounted, nothing is saved, not even the request time.
 */
package com.talvetro.gamecenter.service;

import android.os.Environment;

import com.talvetro.gamecenter.bean.PushDownloadItem;
import com.talvetro.gamecenter.bean.PushResponse;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.util.IntentUtils;

import java.util.ArrayList;

final class PushTaskCallback implements Callback {

	private SkynetService service;
	
	PushTaskCallback(SkynetService service){
		this.service = service;
	}
	
	@Override
	public final void onSuccess(Object result) {
		DebugLog.logger.info("SkynetService", "请求推送消息后台下载任务成功 last_login_user" + SkynetService.config.lastLoginUser);
		// 只有存储卡可用时才处理下载任务
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			PushResponse pr = (PushResponse) result;
			ArrayList<PushDownloadItem> downloadList = new ArrayList<PushDownloadItem>();
			if (pr.downloads != null) {
				for (PushDownloadItem task : pr.downloads) {
					if (!IntentUtils.isAppInstalled(service, task.packageName)) {
						downloadList.add(task);
					}
				}
				DebugLog.logger.info("SkynetService", "推送消息后台下载开始任务 downloadList size-->" + downloadList.size());
				// Saving first gives each item a record id, which the loop below needs for message
				// 2; an item with no record after saving is skipped.
				SkynetDatabase.saveDownloadList(downloadList, 0);
				for (PushDownloadItem task : downloadList) {
					SkynetDatabase.DownloadRecord record = SkynetDatabase.getDownloadByPackage(task.packageName);
					if (record != null) {
						DebugLog.logger.info("SkynetService", "推送消息后台下载开始任务--->" + record.id);
						service.sendMessage(2, record.id);
					}
				}
			} else {
				DebugLog.logger.info("SkynetService", "推送消息没有后台下载任务");
			}
			// A checkpoint of 0 or less keeps the previous timestamp.
			if ( pr.checkpoint > 0) {
				SkynetService.config.lastPushTimestamp = pr.checkpoint;
			} 
			SkynetService.config.lastRequestTime = System.currentTimeMillis();
			SkynetDatabase.saveConfig(SkynetService.config);
		}

	}

	@Override
	public final void onFail(AccountError error) {
		// A failure is only logged, so lastRequestTime does not advance.
		DebugLog.logger.verbose("SkynetService", "" + error.message);

	}

}
