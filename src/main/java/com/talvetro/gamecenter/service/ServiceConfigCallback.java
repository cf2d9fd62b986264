/*
 * Merges a freshly fetched service config into the stored one, or uses it as is when none is
 * stored. It saves the result, reloads the service's config, and stops the service when
 * allowService is anything other than "enable". On success nothing is saved or reloaded unless
 * external storage is mounted. On failure the service still reloads its config.
 */
package com.talvetro.gamecenter.service;

import android.content.Context;
import android.os.Environment;

import com.talvetro.gamecenter.bean.ServiceConfig;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.Date;

final class ServiceConfigCallback implements Callback {

	private final Context context;
	private SkynetService service;
	ServiceConfigCallback(SkynetService service,Context context){
		this.service=  service;
		this.context = context;
	}
	@Override
	public final void onSuccess(Object arg) {

		ServiceConfig tmpconfig = (ServiceConfig) arg;
		// 只有存储卡可用时才保存配置
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			DebugLog.logger.info("SkynetService", "getServiceConfig_onSuccess" + tmpconfig);

			ServiceConfig conf = SkynetDatabase.loadConfig();
			if (conf != null) {
				conf.merge(tmpconfig, false);

			} else {
				conf = tmpconfig;
			}
			SkynetDatabase.saveConfig(conf);
			// The comparison is exact and case-sensitive, so any other value stops the service.
			if (conf.allowService
					.equals("enable")) {
				DebugLog.logger.info(
						"SkynetService",
						"allow_service_enable in "
								+ context.getPackageName() + " at "
								+ new Date().toLocaleString());
				service.reloadConfig();
			} else {
				// the merged config also replaces the running one, which later callbacks save
				service.reloadConfig();
				service.stopSelf();

			}
		}

	}

	@Override
	public final void onFail(AccountError error) {

		DebugLog.logger.info("SkynetService", "getServiceConfig_onFail" + error.message);
		service.reloadConfig();

	}

}
