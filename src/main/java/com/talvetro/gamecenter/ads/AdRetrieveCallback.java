/*
 * Starts the ad flow, with its flag set to true, from the Ads result of a retrieve request; a
 * failed request is only logged and nothing is shown.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;

import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class AdRetrieveCallback implements Callback {

	private final Context context;

	AdRetrieveCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onSuccess(Object object) {
		AdManager.startAdFlowWithFlag((Ads) object, context, true);
	}

	@Override
	public final void onFail(AccountError error) {
        DebugLog.logger.d("AdSupport", "retrieveJcAd failed");
	}

}
