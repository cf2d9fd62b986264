/*
 * Click handler for the image ad view that AdImageReadyListener builds.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.view.View;

import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.ui.DebugLog;

final class ImageAdClickListener implements View.OnClickListener {

	private final JsBridge popup;
	private final Ad ad;
	private final Context context;
	private final boolean isStatisticsEnabled;
	private AdImageReadyListener owner;

	ImageAdClickListener(AdImageReadyListener owner, JsBridge popup, Ad ad,
			Context context, boolean isStatisticsEnabled) {
		this.popup = popup;
		this.ad = ad;
		this.context = context;
		this.isStatisticsEnabled = isStatisticsEnabled;
	}

	@Override
	public final void onClick(View v) {
		// The overlays are cleared before the ad is opened, so the popup is gone whatever
		// openAdPrivate then does; the statistics flag is the one the view was built with.
		popup.clearOverlays();
		AdManager.openAdPrivate(ad,
				context, isStatisticsEnabled);
        DebugLog.logger.d("AdSupport", "click 1");
	}

}
