/*
 * Handles the server's reply to posting one stored statistics push. Success logs and deletes that
 * push from the local database; failure only logs, leaving the push stored.
 */
package com.talvetro.gamecenter.service;

import com.talvetro.gamecenter.bean.StatisticsPush;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.Collections;

final class StatisticsPushCallback implements Callback {
	private final StatisticsPush push;
	StatisticsPushCallback(StatisticsPush push){
		this.push = push;
	}
	@Override
	public final void onSuccess(Object result) {
		DebugLog.logger.verbose("SkynetService", "statistics push mid " + push.mid
				+ " type " + push.eventType + " post suc");
		// The push is removed only on this success path.
		SkynetDatabase.deletePushes(Collections.singletonList(push));
	}

	@Override
	public final void onFail(AccountError error) {
		DebugLog.logger.verbose("SkynetService", "statistics push mid " + push.mid
				+ " type " + push.eventType + " post failed");
	}

}
