package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.view.View;

import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.ui.dialog.AdDialog;

/**
 * Cancel button on the ad dialog: closes it and does nothing else.
 */
final class AdCancelClickListener implements View.OnClickListener {
	private final AdDialog dialog;

	AdCancelClickListener(AdDialog dialog, Ad ad, Context context) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.close();
	}
}
