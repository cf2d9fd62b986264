/*
 * Manages ad display and exit ads. Ad lists are stored as serialized objects: popup ads under
 * adCacheDir on external storage, and exit ads are read from app-private storage. Ad images are
 * downloaded and cached there as PNG files, and a weighted random pick chooses an exit ad.
 * startAdFlow decides which ad needs its app downloaded, hands that ad to an AdDownloadTask thread
 * and reports back through AdCallback. loadAdImages does blocking network reads and posts its
 * bitmap to the main thread. openAdPrivate and openAd choose between launching an installed app,
 * installing a downloaded APK, broadcasting a download request or opening a URL.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gamecenter.ui.LoadingPopup;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.ui.dialog.AdDialog;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.ImageDownloader;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseParser;
import com.talvetro.lib.net.HttpResponse;
import com.talvetro.lib.util.IntentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 广告类
 * 
 */
public final class AdManager {

	/**
	 * 1000 * 24 * 60 * 60 = 86,400,000 ms, which fits in an int, so nothing overflows before the
	 * value is widened to long.
	 */
	private static final long ONE_DAY_MILLIS = 1000 * 24 * 60 * 60;

	/**
	 * Name of the exit-ad file in app-private storage. requestExitAds deletes it before
	 * refetching, and readExitAds deserializes it.
	 */
	private static final String EXIT_AD_FILE = "exit_ad_support";

	private static final String TAG = "AdSupport";

	/**
	 * Key under which DGCInternal holds the last exit-ad fetch time in milliseconds, compared
	 * against ONE_DAY_MILLIS.
	 */
	private static final String LAST_EXIT_ADS_KEY = "lastest_exit_ads";

	/**
	 * Value of Ads.currentAd meaning no ad is selected; startAdFlow then goes straight to
	 * onDismiss.
	 */
	private static String noAdId = "-1";

	/**
	 * 广告图片存放的目录
	 */
	public static final String adCacheDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/.skynet/ad/";

	/**
	 * Target of loadAdImages, reached through an ImageCallbackRunnable posted to the main looper.
	 */
	interface ImageLoadCallback {
		void onSuccess(Bitmap bitmap);

		void onFailure();
	}

	/**
	 * 开始广告流程
	 * 
	 * @param callback
	 */
	static void startAdFlow(Ads ads, final Context context,
			final AdCallback callback) {
		if (null != ads && !noAdId.equals(ads.currentAd)) {
			Ad currentAd = findAdById(ads.currentAd, ads);
			if (null != currentAd && currentAd.packageName != null) {
				boolean install = IntentUtils.isAppInstalled(context,
						currentAd.packageName);
				DebugLog.logger.debug(TAG, "ad.packageName:" + currentAd.packageName);
				// The current ad's app is already installed, so fall back to the first listed ad
				// whose app is missing. Only one download thread starts, and the return keeps
				// onDismiss from also running.
				if (install) {
					DebugLog.logger.debug(TAG, "is install");
					for (int i = 0; i < ads.ads.size(); i++) {
						// findAdById returns the first entry with a given id, so a duplicate id
						// resolves to the earlier ad.
						Ad ad = findAdById(ads.ads.get(i).id, ads);
						if (ad.packageName != null) {
							if (!IntentUtils.isAppInstalled(context,
									ad.packageName)) {

								new Thread(new AdDownloadTask(ad,
										context, callback)).start();
								return;
							}
						}
					}
				} else {
					new Thread(new AdDownloadTask(currentAd,
							context, callback)).start();
					return;
				}

			}
		}
		// Reached when nothing needs downloading: null ads, the "-1" id, an unknown current id, a
		// null package name, or every listed package installed.
		callback.onDismiss();
	}

	static void startAdFlowWithFlag(Ads ads, final Context context,
			boolean debugFlag) {
		startAdFlow(ads, context, new AdImageReadyListener(context, debugFlag));
	}

	/**
	 * 显示本地广告
	 * 
	 * @param context
	 * @param debugFlag
	 */
	public static void showLocalAd(String fileName,
			final Context context, boolean debugFlag) {
		// loadAds yields null for a missing or unreadable file; only a warning is logged then, and
		// no callback runs.
		Ads ads = loadAds(fileName);
		if (null != ads && ads.ads != null) {
			startAdFlowWithFlag(ads, context, debugFlag);
		} else {
			DebugLog.logger.warn(TAG, "local ad is empty");
		}

	}

	/**
	 * 根据ID找到广告对象，如果没找到，返回NULL
	 * 
	 * @param id
	 * @param ads
	 * @return
	 */
	private static Ad findAdById(String id, Ads ads) {
		// Returns null for null ads, an empty list or no match. The id must be non-null because
		// id.equals is called on it.
		Ad result = null;
		if (null != ads) {
			List<Ad> list = ads.ads;
			if (null != list && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Ad ad = list.get(i);
					if (id.equals(ad.id)) {
						result = ad;
						break;
					}
				}
			}
		}
		return result;
	}

	private static final String INVALID_PIC = "invalid_pic";

	/**
	 * 加载广告图片和广告icon
	 * 
	 * @param ad
	 * @param callback
	 */
	public static void loadAdImages(final Ad ad,
			final ImageLoadCallback callback) {

		if (null != ad) {
			// The image is cached under its URL-encoded full URL and the icon under the ad's name,
			// both in adCacheDir.
			String path = adCacheDir;
			String imageUrl = ad != null ? ad.imageUrl : INVALID_PIC;
			String iconUrl = ad != null ? ad.iconUrl : INVALID_PIC;
			String iconName = ad != null ? ad.adName : "icon";
			String imageName = URLEncoder.encode(imageUrl);
			boolean imageExists = new File(path + imageName).exists();
			boolean iconExists = new File(path + iconName).exists();
			final Bitmap result;
			// When both are cached, only the main image is decoded, and only if a callback exists;
			// the icon file is not read.
			if (imageExists && iconExists) {
				Bitmap bitmap = null;
				DebugLog.logger.debug(TAG, "exsit");
				if (callback != null) {
					bitmap = BitmapFactory.decodeFile(path + imageName);
				}
				result = bitmap;
			} else {
				Bitmap imageBitmap = null, iconBitmap = null;
				if (!new File(path + imageName).exists()) {
					if (null != imageUrl && !imageUrl.equals(INVALID_PIC)) {
						// 下载图片
						RequestManager.RequestBuilder session = new RequestManager.RequestBuilder();
						session.setMethod("GET");
						session.setUrl(imageUrl);
						// execute runs synchronously here, so this path blocks the calling thread
						// until a response arrives or the timeout expires.
						final int timeout;
						// ad.timeout is in seconds, with 10 used when it is not positive: timeout
						// 0 gives setTimeout(10000), timeout 15 gives 15000.
						if (ad.timeout <= 0) {
							timeout = 10;
						} else {
							timeout = ad.timeout;
						}
						session.setTimeout(timeout * 1000);
						HttpResponse his = session.build().execute(RequestManager.getHttpClient());
						Object obj = new ResponseParser(his).parse();
						// An AccountError marks a failed request; imageBitmap then stays null and
						// nothing is written.
						if (!(obj instanceof AccountError)) {
							imageBitmap = (Bitmap) obj;
							File file = new File(path);
							if (!file.exists())
								file.mkdirs();
							File f = new File(file, imageName);
							FileOutputStream outStream = null;
							try {
								outStream = new FileOutputStream(f);
								// The image is re-encoded as PNG whatever its source format;
								// Android ignores the quality value for PNG.
								imageBitmap.compress(Bitmap.CompressFormat.PNG, 100,
										outStream);
								outStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}
				} else {
					imageBitmap = BitmapFactory.decodeFile(path + imageName);
				}
				// The icon is only downloaded and cached for later; its bitmap is not passed to
				// the callback.
				if (!(new File(path + iconName).exists())
						&& (null != iconUrl && !iconUrl.equals(INVALID_PIC))) {
					Object resp = ImageDownloader.download(iconUrl);
					if (!(resp instanceof AccountError)) {
						iconBitmap = (Bitmap) resp;
						File file = new File(path);
						if (!file.exists())
							file.mkdirs();
						File f = new File(file, iconName);
						FileOutputStream outStream = null;
						try {
							outStream = new FileOutputStream(f);
							iconBitmap.compress(Bitmap.CompressFormat.PNG, 100,
									outStream);
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
				// The callback gets the main image only, and null when the URL was missing or the
				// download failed.
				result = imageBitmap;
			}
			// UI线程
			new Handler(Looper.getMainLooper())
					.post(new ImageCallbackRunnable(callback, result));
		}
	}

	/**
	 * 请求游戏退出界面的广告
	 */
	public static void requestExitAds() {
		DGCInternal core = DGCInternal.getInstance();
		// Time of the last exit-ad fetch, read from DGCInternal.
		long lastTime = core.getLong(LAST_EXIT_ADS_KEY);
		long now = System.currentTimeMillis();
		long delta = now - lastTime;
		// Refetch at most once per day. For example, with lastTime 1,000,000 and now 86,000,000,
		// delta is 85,000,000 < 86,400,000, so nothing happens.
		if (delta >= ONE_DAY_MILLIS) {
			Context context = core.getContext();
			String fileName = EXIT_AD_FILE;
			// The old list is removed before the request, so readExitAds returns null until a new
			// list has been stored.
			context.deleteFile(fileName);
			Map<String, String> params = new HashMap<String, String>();
			params.put("bid", AppConfig.bizId);
			params.put("channel", DGCInternal.getInstance().getChannelId());
			RequestManager.request("GET",
					"promotion/banners", params, 0x101, 0x8A,
					new AdBeanCallback());
		}

	}

	/**
	 * 异步缓存广告图片
	 * 
	 * @param ads
	 */
	static void preloadExitAds(Ads ads) {
		// Needs a non-empty list; the images are cached on a separate AdImageCacheTask thread.
		if (null != ads && ads.ads != null && ads.ads.size() > 0) {
			Thread thread = new Thread(new AdImageCacheTask(ads));
			thread.start();
		}

	}

	/**
	 * 随机选一个广告
	 * 
	 * @return
	 */
	public static Ad pickRandomExitAd() {
		Ad result = null;

		Ads ads = readExitAds();
		if (null != ads && null != ads.ads) {

			List<Ad> list = ads.ads;
			// Weighted pick. With weights 30, 50 and 20 the total is 100. A draw of 45 passes 30
			// (not > 45) and stops at 80, choosing the second ad.
			int percentage = 0;

			for (Ad ad : list) {
				percentage += ad.percentage;
			}
			DebugLog.logger.debug(TAG, "weight:" + percentage);
			// no ad to pick when the list is empty or every weight is 0
			if (percentage <= 0) {
				return null;
			}

			Random rd = new Random();
			// value lies in [0, total), so every ad with a positive weight can be chosen and ads
			// with weight 0 never are.
			int value = rd.nextInt(percentage);
			percentage = 0;
			for (Ad ad : list) {
				percentage += ad.percentage;
				if (percentage > value) {
					result = ad;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Any exception (missing file, corrupt data, wrong type) is logged and yields null.
	 */
	private static Ads readExitAds() {

		DGCInternal core = DGCInternal.getInstance();
		String fileName = EXIT_AD_FILE;
		Ads ads = null;
		try {
			FileInputStream in = core.getContext().openFileInput(fileName);
			ads = (Ads) LoadingPopup.readObjectFromStream(in);
		} catch (Exception e) {
			DebugLog.logger.debug(TAG, "getExitAds catch exception");
		}

		return ads;
	}

	public static Bitmap loadCachedBitmap(String imageUrl) {
		Bitmap bitmap = null;
		if (null != imageUrl) {
			// The cache name is the text after the last slash; with no slash, lastIndexOf gives -1
			// and the whole string is used.
			int start = imageUrl.lastIndexOf("/");
			String name = imageUrl.substring(start + 1);
			bitmap = BitmapFactory.decodeFile(adCacheDir + name);
		}
		return bitmap;
	}

	/**
	 * Same cumulative-weight pick as pickRandomExitAd, but over the list passed in rather than the
	 * stored exit ads.
	 */
	private static Ad pickWeightedAd(Ads ads) {
		Ad result = null;

		if (null != ads && null != ads.ads) {

			List<Ad> list = ads.ads;
			int percentage = 0;

			for (Ad ad : list) {
				percentage += ad.percentage;
			}
			DebugLog.logger.debug(TAG, "weight:" + percentage);
			// no ad to pick when the list is empty or every weight is 0
			if (percentage <= 0) {
				return null;
			}

			Random rd = new Random();
			int value = rd.nextInt(percentage);
			percentage = 0;
			for (Ad ad : list) {
				percentage += ad.percentage;
				if (percentage > value) {
					result = ad;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * 打开广告，如含有show_tips为true,则弹出对话框提示
	 * 
	 * @param new_ad
	 * @param context
	 * @param debugFlag
	 */
	static void openAdPrivate(final Ad new_ad, Context context,
			boolean debugFlag) {
		// Branch order matters: an installed app is launched even when show_tips is set. With no
		// tips, an adType other than 1 or 2 does nothing.
		boolean install = IntentUtils.isAppInstalled(context,
				new_ad.packageName);
		if (install) {
			IntentUtils.launchApp(new_ad.packageName, context);
		} else if (new_ad.show_tips) {
			AdDialog alertDialog = new AdDialog(context, new_ad.adName,
					new_ad.adTitle, new_ad.adDesc);
			alertDialog.setSureClickListener(new AdSureClickListener(
					alertDialog, new_ad, context, debugFlag));
			alertDialog.setCancelClickListener(new AdCancelClickListener(
					alertDialog, new_ad, context));
			alertDialog.show();
		} else if (new_ad.adType == 1) {
			// type and downloadType are forced to 1 before openAd, so the download broadcast
			// carries those values.
			new_ad.type = 1;
			new_ad.downloadType = 1;

			openAd(new_ad, context, debugFlag);

		} else if (new_ad.adType == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is needed for startActivity when the context is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(new_ad.adUrl));
			context.startActivity(intent);
		}
	}

	/**
	 * 打开广告
	 * 
	 * @param ad
	 * @param context
	 * @param debugFlag
	 */
	static void openAd(Ad ad, Context context, boolean debugFlag) {
		boolean install = IntentUtils.isAppInstalled(context,
				ad.packageName);
		if (install) {
			IntentUtils.launchApp(ad.packageName, context);
		} else {
			// A downloaded APK is found by the ad's name; if one exists it is installed instead of
			// downloaded again.
			if (AdHelper.isApkDownloaded(ad.adName)) {
				File apkFile = AdHelper.getApkFile(ad.adName);
				IntentUtils.installApk(context, apkFile);
			} else {

				String gameId = AppConfig.gameId;
				// playerId stays null when no player is signed in; the broadcast is still sent.
				String playerId = null;
				if (DGCInternal.getInstance().getCurrentPlayer() != null) {
					playerId = DGCInternal.getInstance().getCurrentPlayer().id;
				}
				AdHelper.sendAdDownloadBroadcast(ad, context, AppConfig.downloadSource,
						DGCInternal.getInstance().getChannelId(), gameId, playerId, debugFlag);

			}
		}
	}

	/**
	 * 后台配置自动下载广告
	 * 
	 * @param ad
	 * @param context
	 * @param debugFlag
	 */
	static void autoDownloadAd(Ad ad, Context context,
			boolean debugFlag) {
		// Runs only when the ad's autoDownload flag is set. It sets type to 1 and sends the same
		// download broadcast as openAd.
		if (ad.autoDownload) {
			ad.type = 1;
			DebugLog.logger.debug(TAG, "后台配置WIFI状态默认下载");

			String gameId = AppConfig.gameId;
			String player_id = null;
			if (DGCInternal.getInstance().getCurrentPlayer() != null) {
				player_id = DGCInternal.getInstance().getCurrentPlayer().id;
			}

			AdHelper.sendAdDownloadBroadcast(ad, context, AppConfig.downloadSource,
					DGCInternal.getInstance().getChannelId(), gameId, player_id, debugFlag);

		} else {
			DebugLog.logger.debug(TAG, "后台配置WIFI状态不下载");
		}
	}

	/**
	 * 从服务器重新拉取广告信息
	 * 
	 * @param activity
	 * @param adId
	 */
	public static void fetchPopupBanners(Context activity, String adId) {
		Map<String, String> params = new HashMap<String, String>();
		// "b" carries the ad id and "n" the network type. The request matches
		// fetchPopupBannersWithCallback, but the response goes to AdRetrieveCallback.
		params.put("b", adId);
		params.put("n",
				IntentUtils.getNetworkType(activity));
		RequestManager.request("GET",
				"promotion/popup_banners", params, 0x101, 0x87,
				new AdRetrieveCallback(activity));
	}

	static void saveAds(Ads ads, String fileName) {
		if (null != ads) {
			// Written into adCacheDir. If the file cannot be opened, the FileNotFoundException is
			// swallowed and printed only when debugEnabled.
			File file = new File(adCacheDir, fileName);
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				LoadingPopup.writeObjectToStream(out, ads);
			} catch (FileNotFoundException e) {
				if (AppConfig.debugEnabled) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Ads loadAds(String fileName) {
		Ads result = null;
		File path = new File(adCacheDir);
		File file = new File(path, fileName);
		// Both a missing file and a read or cast failure give null, so callers need only check for
		// null.
		if (!file.exists()) {
			result = null;
		} else {
			try {
				result = (Ads) LoadingPopup
						.readObjectFromStream(new FileInputStream(file));
			} catch (Exception e) {
				if (AppConfig.debugEnabled) {
					e.printStackTrace();
				}
				result = null;
			}
		}
		return result;
	}

	/**
	 * 拉取对游戏请求广告界面的预加载广告
	 * 
	 * @param activity
	 * @param adId
	 * @param callback
	 */
	public static void fetchPopupBannersWithCallback(Context activity,
			String adId, DGC.PreloadADCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", adId);
		params.put("n",
				IntentUtils.getNetworkType(activity));
		// AdPreloadCallback also receives the ad id and the caller's PreloadADCallback.
		RequestManager.request("GET", "promotion/popup_banners", params, 0x101, 0x87,
				new AdPreloadCallback(activity, callback, adId));
	}

	/**
	 * startAdFlow calls onDismiss whenever it starts no download.
	 */
	public interface AdCallback {
		void onDismiss();

		void onAdLoaded(Ad new_ad, Bitmap bitmap);
	}

}
