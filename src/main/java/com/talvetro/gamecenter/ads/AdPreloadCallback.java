package com.talvetro.gamecenter.ads;

import android.content.Context;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * Receives the preload ad request. On success it runs the ad flow with a listener that reports
 * back to the caller's PreloadADCallback. A failed request is logged and the callback told too.
 */
final class AdPreloadCallback implements Callback {

	private final Context context;
	private final DGC.PreloadADCallback callback;
	private final String adId;

	AdPreloadCallback(Context context, DGC.PreloadADCallback callback,
			String adId) {
		this.context = context;
		this.callback = callback;
		this.adId = adId;
	}

	@Override
	public final void onSuccess(final Object result) {
		AdManager.startAdFlow((Ads) result, context,
				new AdPreloadListener(this, callback, result, adId));
	}

	@Override
	public final void onFail(AccountError error) {
		DebugLog.logger.d("AdSupport", "retrieveJcAd failed");
		new AdPreloadListener(this, callback, null, adId).onDismiss();
	}

}
