/*
 * Downloads each ad's image into the ad cache directory unless a file with that name is already
 * there, then saves the whole ad list to a private file and records when it did so. Each download
 * is a blocking execute call inside run, so all the work happens on whatever thread runs this
 * task.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.webkit.URLUtil;

import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.ui.LoadingPopup;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;

final class AdImageCacheTask implements Runnable {

	private final Ads adList;

	AdImageCacheTask(Ads adList) {
		this.adList = adList;
	}

	@Override
	public final void run() {
		int len = adList.ads.size();
		HttpClient httpClient = RequestManager.getHttpClient();

		for (int i = 0; i < len; i++) {
			Ad ad = adList.ads.get(i);
			if (URLUtil.isValidUrl(ad.imageUrl)) {
				String imgName = ad.imageUrl.substring(ad.imageUrl
						.lastIndexOf("/") + 1);
				String imgPath = AdManager.adCacheDir + imgName;
				File chkfile = new File(imgPath);
				if (!chkfile.exists()) {
					RequestManager.RequestBuilder request = new RequestManager.RequestBuilder();
					request.setMethod("GET");
					request.setUrl(ad.imageUrl);
					request.setHost(0);
					request.setHttpListener(DGCInternal.getInstance());
					request.setRequestHandler(DGCInternal.getInstance());
					request.setResponseHandler(DGCInternal.getInstance());
					InputStream stream = request.build().execute(httpClient).stream;
					// A null stream writes nothing and a failed write is only printed, so a later
					// run retries any image still missing.
					if (stream != null) {
						try {
							FileUtils.writeToFile(stream, imgPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// cache the exit ad list
		final DGCInternal dgc = DGCInternal.getInstance();
		final Context context = dgc.getContext();

		try {

			LoadingPopup.writeObjectToStream(context.openFileOutput(
					"exit_ad_support",
					Context.MODE_PRIVATE), adList);

			// The timestamp is stored only after the list is written; if the file cannot be opened
			// both steps are skipped.
			dgc.putLong("lastest_exit_ads",
					System.currentTimeMillis());

		} catch (FileNotFoundException e) {
			// ignore this
		}
	}
}
