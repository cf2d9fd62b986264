package com.talvetro.gamecenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetro.gamecenter.resource.Ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收"ad_download_action"广播，记录点击统计并下载广告应用
 */
final class AdDownloadReceiver extends BroadcastReceiver {

	private SkynetService service;

	AdDownloadReceiver(SkynetService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Ad ad = (Ad) intent.getSerializableExtra("ad");
		if (ad == null) {
			return;
		}
		JSONObject extras = new JSONObject();
		try {
			extras.put("bid", intent.getStringExtra("bid"));
			extras.put("cid", intent.getStringExtra("cid"));
			extras.put("gid", intent.getStringExtra("gid"));
			extras.put("pid", intent.getStringExtra("pid"));
			extras.put("packagename", intent.getStringExtra("packagename"));
		} catch (JSONException e) {
			// put with a String key never fails
		}
		if (intent.getBooleanExtra("is_statistics", false)) {
			service.recordStatistics(1, ad.id, 1, extras.toString());
		}
		service.downloadAd(ad, 1, ad.downloadType, extras.toString());
	}

}
