package com.talvetro.gamecenter.ads;

import android.graphics.Bitmap;

/**
 * Hands a loaded image to its callback on the UI thread: a bitmap is a success, null a failure.
 */
final class ImageCallbackRunnable implements Runnable {

	private final AdManager.ImageLoadCallback callback;
	private final Bitmap bitmap;

	ImageCallbackRunnable(AdManager.ImageLoadCallback callback, Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		if (callback == null) {
			return;
		}
		if (bitmap != null) {
			callback.onSuccess(bitmap);
		} else {
			callback.onFailure();
		}
	}
}
