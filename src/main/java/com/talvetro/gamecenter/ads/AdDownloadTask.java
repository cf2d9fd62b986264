package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.talvetro.gamecenter.resource.Ad;

/**
 * Runs off the UI thread: loads the ad's image and icon, then tells the AdCallback that the ad
 * is ready, or that it is dismissed when the image could not be had.
 */
final class AdDownloadTask implements Runnable, AdManager.ImageLoadCallback {

	private final Ad ad;
	private final Context context;
	private final AdManager.AdCallback callback;

	AdDownloadTask(Ad ad, Context context, AdManager.AdCallback callback) {
		this.ad = ad;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void run() {
		AdManager.loadAdImages(ad, this);
	}

	@Override
	public final void onSuccess(Bitmap bitmap) {
		callback.onAdLoaded(ad, bitmap);
	}

	@Override
	public final void onFailure() {
		callback.onDismiss();
	}
}
