/*
 * Handles the confirm button of an ad dialog: it closes the dialog, marks the ad for forced
 * download and then opens it according to its adType.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.ui.dialog.AdDialog;

final class AdSureClickListener implements View.OnClickListener {
	private final Ad ad;
	private final AdDialog dialog;
	private final Context context;
	private final boolean isStatisticsEnabled;

	AdSureClickListener(AdDialog dialog, Ad ad, Context context,
                        boolean isStatisticsEnabled) {
		this.dialog = dialog;
		this.ad = ad;
		this.context = context;
		this.isStatisticsEnabled = isStatisticsEnabled;
	}

	@Override
	public final void onClick(View v) {
        DebugLog.logger.d("AdSupport", "OnSureBtnClickListener");
		dialog.close();
		// 强制下载
		ad.type = 1;
		ad.downloadType = 1;
		if (ad.adType == 1) {
			AdManager.openAd(ad,
					context, isStatisticsEnabled);
		} else if (ad.adType == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets this start from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(ad.adUrl));
			context.startActivity(intent);
		}
	}
}
