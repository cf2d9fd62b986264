package com.talvetro.gamecenter.ads;

import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * The result is cast to Ads for exit ad preloading; a failure is ignored.
 */
final class AdBeanCallback implements Callback {

	@Override
	public final void onSuccess(final Object result) {
		// here the result must be an Ads Object.
		AdManager.preloadExitAds((Ads) result);
	}

	@Override
	public final void onFail(AccountError error) {
	}
}
