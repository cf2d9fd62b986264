/*
 * Static helpers for the ad code: they pick and create the ad cache directory, locate downloaded
 * ad APKs, build show and scale-in animations for ad views, scale sizes and bitmaps, format byte
 * counts, broadcast download requests, launch an installed package and prune the download folder.
 * The private constructor keeps the class from being instantiated, so callers use the static
 * methods. The download helpers share one file layout: a finished file is the ad name plus ".apk"
 * and a partial one adds ".tmp", both directly under the service's AD_DIR.
 */
package com.talvetro.gamecenter.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.service.SkynetDatabase;
import com.talvetro.gamecenter.service.SkynetService;
import com.talvetro.gamecenter.ui.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AdHelper {

	private static int cacheMode;

	/**
	 * Right direction
	 */
	private static int DIRECTION_RIGHT = 1;
	/**
	 * Down direction
	 */
	private static int DIRECTION_DOWN = 2;
	/**
	 * Up direction
	 */
	private static int DIRECTION_UP = 3;
	
	/**
	 * Binary units where each step is 1024 times the one before, so MEGABYTE is 1,048,576 bytes;
	 * formatFileSize tries them from largest to smallest.
	 */
	private static final long KILOBYTE = 1024;
	private static final long MEGABYTE = KILOBYTE * KILOBYTE;
	private static final long GIGABYTE = MEGABYTE * KILOBYTE;
	private static final long TERABYTE = GIGABYTE * KILOBYTE;
	
	private AdHelper() {
	}

	/**
	 * Get the cache path
	 * 
	 * @return cache path
	 */
	public static String getCachePath(Context context) {
		// Defaults to the ad manager's cache directory; the fallback below ends in a slash so
		// callers can append a file name directly.
		String path = AdManager.adCacheDir;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// if no sdcard, use the private folder
			path = context.getFilesDir().getPath() + "/";
		}
		// Creates the directory and any missing parents on first use; the same path is returned
		// whether or not creation succeeded.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * Check if the apk file donwloaded not
	 */
	public static boolean isApkDownloaded(String fileUrl) {
		// The fileUrl string itself is the file name, and the path is AD_DIR plus fileUrl plus
		// ".apk" joined with no separator, so AD_DIR must end in one; getApkFile builds the same
		// path.
		final String path = SkynetService.AD_DIR;
		DebugLog.logger.d("checkfile2222", path + fileUrl + ".apk");

		String name = fileUrl + ".apk";

		File apkFile = new File(path + name);
		return apkFile.exists();
	}

	/**
	 * Returns the path isApkDownloaded checks, without testing whether the file exists.
	 */
	public static File getApkFile(String fileUrl) {
		final String path = SkynetService.AD_DIR;
		String name = fileUrl + ".apk";
		return new File(path + name);
	}
	
	private static Animation createHideAnimation(View target, int direction) {
        Animation anim;
        target.setVisibility(View.GONE);
        switch (direction) {
            case 0: {
                anim = new TranslateAnimation(0, -target.getWidth(), 0, 0.0f);
                break;
            }
            case 1: {
                anim = new TranslateAnimation(0, target.getWidth(), 0, 0.0f);
                break;
            }
            case 2:
                anim = new TranslateAnimation(0, 0, 0, -target.getHeight());
                break;
            case 3:
                anim = new TranslateAnimation(0, 0, 0, target.getHeight());
                break;
            default:
                throw new IllegalArgumentException(Integer.toString(direction));
        }
        anim.setDuration(300);
        return anim;
    }

    /**
     * Create an ani to make a view appear
     * @param target The view need to create animation
     * @param direction  Direction
     * @return  the animation
     */
    public static Animation createShowAnimation(View target, int direction) {
        Animation anim;
        target.setVisibility(View.VISIBLE);
        // Each case starts the view offset by its own size and slides it back to its laid-out
        // place: 0 from the left, 1 from the right, 2 from above, 3 from below. Case 2 also
        // subtracts getTop(), so a view at top 100 with height 50 starts at -150, fully above its
        // parent's top edge. Any other direction throws after the view was already made visible.
        switch (direction) {
            case 0: {
                anim = new TranslateAnimation(-target.getWidth(), 0, 0, 0);
                break;
            }
            case 1: {
                anim = new TranslateAnimation(target.getWidth(), 0, 0, 0);
                break;
            }
            case 2:
                anim = new TranslateAnimation(
                        0, 0, -target.getHeight() - target.getTop(), 0);
                break;
            case 3:
                anim = new TranslateAnimation(
                        0, 0, target.getHeight(), 0);
                break;
            default:
                throw new IllegalArgumentException(Integer.toString(direction));
        }
        anim.setDuration(300);
        return anim;
    }
    
    /**
     * Small ->big animate
     * @param target View
     * @return animation
     */
    public static Animation createScaleInAnimation(View target){
        target.setVisibility(View.VISIBLE);
        // Grows from zero to full size on both axes around the view's centre (0.5 of its own width
        // and height), speeding up as it goes.
        final ScaleAnimation scaleAni = new ScaleAnimation(0.0f, 1.0f, 0.0f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAni.setInterpolator(new AccelerateInterpolator());
        scaleAni.setDuration(300);
        
        return scaleAni;
    }

	private static <T> T requireNonNull(T obj) {
		if (obj == null)
			throw new NullPointerException();
		return obj;
	}

	private static boolean objectsEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	private static boolean isPowerOfTwo(int value) {
		return (-value & value) == value;
	}

	private static int nextPowerOfTwo(int v) {
		v--;
		v |= v >>> 16;
		v |= v >>> 8;
		v |= v >>> 4;
		v |= v >>> 2;
		v |= v >>> 1;
		return v + 1;
	}

	private static float distance(float x0, float y0, float x1, float y1) {
		float dx = x0 - x1;
		float dy = y0 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	private static int zero() {
		return 0;
	}

	private static boolean initialized = false;
	private static float cachedDensityScale = -1f;

	private static float getDensityScale(Context ctx) {
		float scale = cachedDensityScale;
		if (!initialized) {
			scale = ctx.getResources().getDisplayMetrics().density / 1.5f;
			cachedDensityScale = scale;
			initialized = true;
		}
		return scale;
	}

	private static int getScreenWidth(Context context) {
		int screenWidth = 0;
		if (context instanceof Activity) {
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			screenWidth = metric.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * Scale a size piecewise: 3x up to 10, 2x from 10 to 20, 1x from 20 to
	 * 40 and 0.5x above 40
	 */
	public static float getScaledSize(float size) {
		float finalSize;
		// Each band adds to the value at its lower edge, so the curve has no jumps: 10 gives 30,
		// 20 gives 50 and 40 gives 70. For example 15 gives 30 + 2*5 = 40, 30 gives 50 + 10 = 60
		// and 50 gives 70 + 0.5*10 = 75.
		if (size <= 10) {
			finalSize = size * 3;
		} else if (size <= 20) {
			finalSize = getScaledSize(10) + 2 * (size - 10);
		} else if (size <= 40) {
			finalSize = getScaledSize(20) + 1 * (size - 20);
		} else {
			finalSize = (float) (getScaledSize(40) + 0.5 * (size - 40));
		}
		return finalSize;
	}

	/**
	 * Create a img
	 * 
	 * @param path
	 *            img path
	 * @return loaded drawable
	 */
	public static Drawable loadBitmapDrawable(String path) {

		// Any exception while decoding or wrapping is printed and turned into a null return, so
		// callers must handle null.
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			return new BitmapDrawable(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String formatFileSize(long fileSize) {
		// Zero and negative sizes throw instead of being formatted.
		if (fileSize < 1) {
            throw new IllegalArgumentException("Invalid file size: " + fileSize);
        }

        long[] divider = new long[] { TERABYTE, GIGABYTE, MEGABYTE, KILOBYTE, 1 };
        String[] unit = new String[] { "TB", "GB", "MB", "KB", "B" };

        // The first divider not larger than the size picks the unit, and since the last divider is
        // 1 every valid size matches. For example 1536 is below MEGABYTE but at least KILOBYTE,
        // giving 1536/1024 = "1.5 KB".
        for (int i = 0; i < divider.length; i++) {
            if (fileSize >= divider[i]) {
                return formatSize(fileSize, divider[i], unit[i]);
            }
        }
        return null;
	}

	private static String formatSize(long fileSize, long divider, String unit) {
		// Both branches of the conditional are promoted to double, so plain byte counts also print
		// one decimal, such as "500.0 B"; the decimal separator follows the default locale.
		return String.format("%.1f %s", divider > 1 ? (double) fileSize / (double) divider
                : fileSize, unit);
	}

	/**
	 * Scale the picture
	 * 
	 * @param inputBmp
	 *            input picture
	 * @param newWidth
	 *            size:width
	 * @param newHeigh
	 *            size:heightss
	 * @return the final picture
	 */
	public static Bitmap scaleBitmap(Bitmap inputBmp, int newWidth, int newHeigh) {
		int w = inputBmp.getWidth();
		int h = inputBmp.getHeight();

		Matrix m = new Matrix();
		// Each factor is target size over source size, so a 200x100 bitmap asked for 100x100
		// scales by 0.5 across and 1.0 down; the new bitmap is filtered.
		m.postScale((float) newWidth / w, (float) newHeigh / h);

		return Bitmap.createBitmap(inputBmp, 0, 0, w, h, m, true);
	}

	/**
	 * Sends the ad download broadcast with the ad, the bid, cid, gid, pid
	 * parameters and the statistics flag.
	 */
	public static void sendAdDownloadBroadcast(Ad ad, Context context,
			String bid, String cid, String gid, String pid,
			boolean isStatistics) {
		// Receivers read the ad from the bundle key "ad" and the other values from flat extras
		// under these names, plus the sending app's package name.
		Intent intent = new Intent("ad_download_action");
		Bundle bundle = new Bundle();
		bundle.putSerializable("ad", ad);

		intent.putExtra("bid", bid);
		intent.putExtra("cid", cid);
		intent.putExtra("gid", gid);
		intent.putExtra("pid", pid);
		intent.putExtra("packagename", context.getPackageName());
		intent.putExtra("is_statistics", isStatistics);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	/**
	 * Lanch a package's activity according its package name
	 * 
	 * @param package_name
	 * @return null if success, other whise the pending intent that should be
	 *         sent
	 */
	public static PendingIntent launchPackageActivity(String package_name,
			Context context) {
		// First looks for an activity in the package that answers ACTION_MAIN with the custom
		// category; if found it is started at once and null is returned. Otherwise the package's
		// normal launch intent is wrapped in an immutable PendingIntent for the caller to send. A
		// package with neither also gives null, so null alone does not say which case happened.
		PackageManager packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory("android.intent.category.HILEDOU");
		List<ResolveInfo> apps = packageManager.queryIntentActivities(
				mainIntent, 0);

		ResolveInfo app = null;
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo appInfo = apps.get(i);
			if (appInfo.activityInfo.packageName.equals(package_name)) {
				app = appInfo;
				break;
			}
		}

		if (app != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets startActivity work from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String className = app.activityInfo.name;
			intent.setComponent(new ComponentName(package_name, className));
			context.startActivity(intent);
            return null;
		}
		Intent launcherIntent = packageManager
				.getLaunchIntentForPackage(package_name);
		if (launcherIntent != null) {
			try {
				launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return PendingIntent
						.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE);
			} catch (ActivityNotFoundException e) {
				DebugLog.logger.d("",
						"No entrance activity found in package " + package_name);
				return null;
			}
		}
		return null;
	}

	/**
	 * Delete the download record of the package and its partially
	 * downloaded apk.tmp file
	 */
	public static void cleanTempDownload(String packageName, String adName) {
		// The package's download rows go first, then the partial file AD_DIR plus adName plus
		// ".apk.tmp"; a missing file is skipped.
		SkynetDatabase.deleteDownloadsByPackage(packageName);
		File tmpFile = new File(SkynetService.AD_DIR + adName + ".apk.tmp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
	}

	/**
	 * Delete the oldest .apk or .tmp file in the download folder
	 */
	public static void cleanOldDownloads() {
		// One pass over the directory counts every regular file ending in ".apk" or ".tmp"
		// (partial ".apk.tmp" files included) and tracks the one with the oldest modification
		// time; a null listing counts nothing.
		File oldestFile = null;
        List<File> apkFiles = new ArrayList<File>();
        File dir = new File(SkynetService.AD_DIR);
		File[] files = dir.listFiles();

		if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".apk") || fileName.endsWith(".tmp")) {
                        apkFiles.add(file);
                        if (oldestFile == null ||
                                file.lastModified() < oldestFile.lastModified()) {
                            oldestFile = file;
                        }
                    }
                }
            }
		}

        // Only delete the old one if there are at least 10 such files
		if (apkFiles.size() >= 10 && oldestFile != null) {
			// At most one file goes per call: with 12 matching files only the oldest is removed,
			// leaving 11, and with 9 nothing is touched.
			if (oldestFile.exists() && oldestFile.canWrite()) {
				try {
					oldestFile.delete();
				} catch (Exception e) {
					DebugLog.logger.d("ad", e.toString());
				}
            }
		}
	}
}
