package com.talvetro.gamecenter.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * The close (X) button of a full-screen overlay: removes that overlay only.
 */
final class CloseButtonListener implements View.OnClickListener {

	private final JsBridge popup;
	private final ViewGroup overlay;

	CloseButtonListener(JsBridge popup, ViewGroup overlay) {
		this.popup = popup;
		this.overlay = overlay;
	}

	@Override
	public final void onClick(View v) {
		popup.dismissView(overlay);
	}
}
