/*
 * Shows an ad once its image has loaded: it sizes and places the bitmap from the ad's fields,
 * builds either an image view with click and close-corner handlers or a view at a given point,
 * reports the display and starts the ad's automatic download. When the ad has a show time, a
 * dismiss for the popup is posted to the main thread. The statistics flag given at construction is
 * passed to every listener and report so they agree.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gamecenter.background.DGCInternal;

final class AdImageReadyListener implements AdManager.AdCallback {

	private final Context context;
	private final boolean isStatisticsEnabled;

	AdImageReadyListener(Context context, boolean isStatisticsEnabled) {
		this.context = context;
		this.isStatisticsEnabled = isStatisticsEnabled;
	}

	@Override
	public final void onAdLoaded(final Ad ad, Bitmap bitmap) {
		if (ad == null) {
			return;
		}
        DebugLog.logger.d("AdSupport", "onImageReady " + ad.adName + " threadName:" + Thread.currentThread().getName());
		final JsBridge popup = new JsBridge(context);
		Bitmap centerBitmap = bitmap;
		// img_size is "width*height", "widthxheight" or "widthXheight", checked in that order. A
		// value that doesn't parse, such as one with none of these separators, leaves the image
		// at its own size.
		if (ad.img_size != null && !ad.img_size.trim().equals("")) {
			// 图片尺寸逻辑
			// 尺寸分割
			String[] sizesArrays = new String[2];
			// The asterisk is split with the regex "[*]" because a bare * is a regex operator;
			// "640*360" gives 640 and 360, as does "640x360".
			if (ad.img_size.contains("*")) {
				sizesArrays = ad.img_size.split("[*]");
			} else if (ad.img_size.contains("x")) {
				sizesArrays = ad.img_size.split("x");
			} else if (ad.img_size.contains("X")) {
				sizesArrays = ad.img_size.split("X");
			}

			try {
				centerBitmap = AdHelper.scaleBitmap(centerBitmap,
						Integer.parseInt(sizesArrays[0]),
						Integer.parseInt(sizesArrays[1]));
			} catch (Exception e) {
				if (AppConfig.debugEnabled) {
					e.printStackTrace();
				}
			}
		}

		// 图片位置
		int x = 0, y = 0;
		try {
			// adMatrix holds two integers, such as "20,40"; any parse failure leaves both at 0.
			String[] s = ad.adMatrix.split(",");

			x = Integer.parseInt(s[0]);
			y = Integer.parseInt(s[1]);
		} catch (Exception e) {
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}

		Bitmap finalCenterBitmap = centerBitmap;

		if (ad.type == 1) {
			popup.createImageAdView(finalCenterBitmap, ad.fullScreen,
					new ImageAdClickListener(this, popup, ad, context,
							isStatisticsEnabled), new AdTouchListener(this,
							popup));

			// Reports code 1 when statistics are enabled and 2 otherwise; the positioned branch
			// sends the same codes.
			DGCInternal.getInstance().reportPromote(ad.id,
					isStatisticsEnabled ? 1 : 2);
			AdManager
					.autoDownloadAd(ad, context, isStatisticsEnabled);

		} else {
            try {
                DebugLog.logger.d("AdSupport", "postion:" + ad.position);
                // position holds two floats, such as "0.5,0.8"; if parsing fails the rest of this
                // branch is skipped, so no view, report or download happens for that ad.
                String[] position = ad.position.split(",");

                float pointX = Float.parseFloat(position[0]);
                float pointY = Float.parseFloat(position[1]);

                popup.createPositionedAdView(finalCenterBitmap, x, y, ad.adInterval,
                        ad.fullScreen, pointX, pointY,
                        new PositionedAdClickListener(this, popup, ad, context,
                                isStatisticsEnabled));

                DGCInternal.getInstance().reportPromote(ad.id,
                        isStatisticsEnabled ? 1 : 2);
                AdManager.autoDownloadAd(ad, context, isStatisticsEnabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		// 如果广告有自动关闭时间的话
		if (-1 != ad.showTime) {
			// The main looper keeps the dismissal on the UI thread whatever thread delivered the
			// image; showTime is in seconds, so 5 closes after 5000 ms.
			Handler handler = new Handler(Looper.getMainLooper());

			handler.postDelayed(new DismissAllRunnable(popup),
					ad.showTime * 1000);
		}
	}

	@Override
	public final void onDismiss() {
        DebugLog.logger.d("AdSupport", "download adpic failed");
	}
}
