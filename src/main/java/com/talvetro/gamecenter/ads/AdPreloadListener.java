/*
 * Turns the outcome of a preload ad flow into calls on the caller's PreloadADCallback, which may
 * be null.
 */
package com.talvetro.gamecenter.ads;

import android.graphics.Bitmap;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.resource.Ads;

final class AdPreloadListener implements AdManager.AdCallback {

	private final DGC.PreloadADCallback callback;
	private final Object ads;
	private final String adId;
	private AdPreloadCallback owner;

	AdPreloadListener(AdPreloadCallback owner, DGC.PreloadADCallback callback,
			Object ads, String adId) {
		this.callback = callback;
		this.ads = ads;
		this.adId = adId;
	}

	@Override
	public final void onAdLoaded(Ad ad, Bitmap bitmap) {
		if (ad == null) {
			if (callback != null) {
				callback.onPreloadAdFailed();
			}
			return;
		}

		if (callback != null) {
			callback.onPreloadAdSuccess();
		}
		// The ad list is saved under adId only after a non-null ad; a null ad or a dismiss reports
		// failure and saves nothing, and ads must hold an Ads instance by this point.
		AdManager.saveAds((Ads) ads, adId);
	}

	@Override
	public final void onDismiss() {
		if (callback != null) {
			callback.onPreloadAdFailed();
		}
	}

}
