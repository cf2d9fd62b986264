/*
 * Click handler for the positioned ad view: like the image ad handler, it clears the popup's
 * overlays and then opens the ad with the statistics flag given at construction.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.view.View;

import com.talvetro.gamecenter.resource.Ad;

final class PositionedAdClickListener implements View.OnClickListener {

	private final JsBridge popup;
	private final Ad ad;
	private final Context context;
	private final boolean isStatisticsEnabled;
	private AdImageReadyListener owner;

	PositionedAdClickListener(AdImageReadyListener owner, JsBridge popup, Ad ad,
			Context context, boolean isStatisticsEnabled) {
		this.popup = popup;
		this.ad = ad;
		this.context = context;
		this.isStatisticsEnabled = isStatisticsEnabled;
	}

	@Override
	public final void onClick(View v) {
		popup.clearOverlays();
		AdManager.openAdPrivate(ad,
				context, isStatisticsEnabled);

	}

}
