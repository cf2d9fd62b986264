package com.talvetro.gamecenter.background;

import android.graphics.Bitmap;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.service.SkynetService;
import com.talvetro.lib.internal.ImageDownloader;
import com.talvetro.lib.util.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PictureCache {
	public interface Callback {
		public void onSuccess(String pictureUrl, String cachePath);
		public void onFailure(String pictureUrl);
	}

	private static String cacheDir = SkynetService.SERVICE_DIR + "picCache/";

	private PictureCache() {

	}

	public static void load(String pictureUrl, long expire, Callback callback) {
		if (!FileUtils.isStorageAvailable()) {
			callback.onFailure(pictureUrl);
			return;
		}

		String cachePath = cachePath(pictureUrl);
		if (cachePath != null) {
			File file = new File(cachePath);
			if (file.exists()) {
				long interval = System.currentTimeMillis() - file.lastModified();
				// An expire value of -1 means the cached file never goes stale. Otherwise expire
				// is in milliseconds; for example, 60000 accepts a file modified 30 seconds ago.
				if (expire == -1L || interval <= expire) {
					callback.onSuccess(pictureUrl, toFileUrl(cachePath));
					return;
				}

			}

			// 下载
			Object result = ImageDownloader.download(pictureUrl);
			if (result instanceof Bitmap) {
				try {
					// A save failure reports failure even though the download succeeded.
					FileUtils.saveBitmap((Bitmap) result, cachePath);
					callback.onSuccess(pictureUrl, toFileUrl(cachePath));
				} catch (Exception e) {
					if (AppConfig.debugEnabled) {
						e.printStackTrace();
					}
					callback.onFailure(pictureUrl);
				}
			} else {
				callback.onFailure(pictureUrl);
			}

		} else {
			callback.onFailure(pictureUrl);
		}
	}

	private static String cachePath(String pictureUrl) {
		String hash = null;
		if (pictureUrl != null && pictureUrl.length() != 0) {
			// The file name is the URL-encoded URL with %, - and . removed; for example, "a.png"
			// becomes "apng". It is cut to 255 characters, a common file-name length limit.
			hash = URLEncoder.encode(pictureUrl).replaceAll("%", "").replaceAll("-", "").replace(".", "");
			if (hash.length() >= 255) {
				hash = hash.substring(0, 255);
			}

			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			hash = cacheDir + hash;
		}

		return hash;
	}

	/**
	 * 删除最旧的缓存文件，使现有文件数加上saveCount不超过500
	 * 
	 * @param saveCount 即将保存的文件数
	 */
	public static void trimCache(int saveCount) {

		File dir = new File(cacheDir);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			List<File> fileList = new ArrayList<File>();
			for (File f : files) {
				fileList.add(f);
			}
			int maxCount = 500;
			// For example, 498 existing files and a saveCount of 5 give a deleteCount of 3, so the
			// three oldest files are removed.
			int deleteCount = Math.min(files.length + saveCount - maxCount, fileList.size());
			if (deleteCount >= 0) {
				// it's bigger or equal maxCount

				Collections.sort(fileList, new FileModifiedComparator());

				for (int i = 0; i < deleteCount; i++) {
					File f = fileList.get(i);
					f.delete();
				}

			}
		} else {
			dir.mkdirs();
		}

	}

    private static String toFileUrl(String cachePath) {
        return "file://"+cachePath;
    }
}
