/*
 * Result handler for posting promotion statistics. On success it deletes the records in list from
 * the database; on failure it only logs, so those records stay stored. The promote is used only
 * for the log text.
 */
package com.talvetro.gamecenter.service;

import com.talvetro.gamecenter.bean.StatisticsPromote;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.List;

final class StatisticsPromoteCallback implements Callback {
	private SkynetService service;
	private final StatisticsPromote promote;
	private final List list;
	StatisticsPromoteCallback(SkynetService service,StatisticsPromote promote,List list){
		this.service = service;
		this.promote = promote;
		this.list = list;
	}
	@Override
	public final void onSuccess(Object result) {
		DebugLog.logger.verbose("SkynetService", "statistics promote aid " + promote.aid
				+ " type " + promote.eventType + " post suc");
		SkynetDatabase.deletePromotes(list);
	}

	@Override
	public final void onFail(AccountError error) {

		DebugLog.logger.verbose("SkynetService", "statistics promote aid " + promote.aid
				+ " type " + promote.eventType + " post failed");
	}

}
