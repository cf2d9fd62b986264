package com.talvetro.gamecenter.ads;

import android.view.View;

/**
 * Animates an ad in once its overlay is added: types 0 to 3 slide it in from the left, right,
 * top or bottom, -1 grows it from its centre.
 */
final class AdShowAnimationTask implements Runnable {

	private final int type;
	private final View view;

	AdShowAnimationTask(JsBridge popup, int type, View view) {
		this.type = type;
		this.view = view;
	}

	@Override
	public final void run() {
		view.startAnimation(type == -1 ? AdHelper.createScaleInAnimation(view)
				: AdHelper.createShowAnimation(view, type));
	}
}
