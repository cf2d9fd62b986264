/*
 * Result handler for the checkpoint update that PackageAddedReceiver sends. Both outcomes only
 * log, and only when AppConfig.debugEnabled is set, so a failed update is not retried here.
 */
package com.talvetro.gamecenter.service;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class UpdateCheckpointCallback implements Callback {
	private SkynetService service;
	UpdateCheckpointCallback(SkynetService service){
		this.service = service;
	}
	@Override
	public final void onSuccess(Object result) {
		if (AppConfig.debugEnabled) {
			DebugLog.logger.verbose("SkynetService", "serviceUpdateCheckpoint post suc");
		}
	}

	@Override
	public final void onFail(AccountError error) {
		if (AppConfig.debugEnabled) {
			DebugLog.logger.verbose("SkynetService", "serviceUpdateCheckpoint post failed");
		}
	}

}
