/*
 * Collects device, network and package facts for the extension and returns each one as a String.
 * Every public lookup normalizes missing values the same way: a null activity, an absent system
 * service, a failed lookup or an empty result all become the literal text "null", so callers never
 * get a Java null. Device identifiers come from Build, TelephonyManager, WifiManager and a
 * reflective read of a system property, and getUUID combines three of them. App facts come from
 * PackageManager: the package name, a dotted form of versionCode, and three manifest meta-data
 * strings whose required prefixes are stripped.
 */
package com.meltavex.gameskit.renren;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RenRenGamesKitUtil {

	/**
	 * These are local telephony subtype codes. Together with NETWORK_TYPE_UMTS, they are the only
	 * subtypes that solveType reports as 3G.
	 */
	private static final int NETWORK_TYPE_HSDPA = 8;
	private static final int NETWORK_TYPE_HSPA = 10;
	private static final int NETWORK_TYPE_HSUPA = 9;
	private static final int NETWORK_TYPE_EVDO_0 = 5;
	private static final int NETWORK_TYPE_EVDO_A = 6;

	/**
	 * Classifies a mobile subtype against an explicit list. Any code that is not matched,
	 * including 0 for unknown or newer types such as LTE, falls through to "2G".
	 */
	private static String solveType(int type) {
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case NETWORK_TYPE_HSDPA:
		case NETWORK_TYPE_HSPA:
		case NETWORK_TYPE_HSUPA:
		case NETWORK_TYPE_EVDO_0:
		case NETWORK_TYPE_EVDO_A:
			return "3G";
		default:
			return "2G";
		}
	}

	public static String getConnectInfo(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		// Wi-Fi is checked before the subtype. Any other connected type, not only mobile, is then
		// classified by solveType.
		ConnectivityManager conMan = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo info = conMan.getActiveNetworkInfo();
			// A disconnected or absent network leaves retValue null, which the check below turns
			// into "null".
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					retValue = "wifi";
				} else {
					retValue = solveType(info.getSubtype());
				}
			}
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getDeviceType() {
		String dt = Build.MODEL;
		if ((null == dt) || (dt.length() <= 0)) {
			dt = "null";
		}
		return dt;
	}

	public static String getDetailDeviceType() {
		return getDeviceType();
	}

	public static String getDeviceVersion() {
		String dv = Build.VERSION.RELEASE;
		if ((null == dv) || (dv.length() <= 0)) {
			dv = "null";
		}
		return dv;
	}

	public static String getAppType() {
		return "android";
	}

	/**
	 * These are constant answers, and no detection is done.
	 */
	public static String isJailBroken() {
		return "false";
	}

	public static String getSDKVersion() {
		return "1.1.0";
	}

	public static String getUUID(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		// Serial and IMEI are already normalized to "null" text, and a null MAC also concatenates
		// as "null". So mTerId always has three parts, for example "null_null_null" on a device
		// where nothing is readable.
		String serialno = getSerialNumber();
		String mMobId = getIMEI(activity);
		WifiManager wifi = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// If WifiManager or its connection info is missing, nothing is combined, and the method
		// returns "null" even when serial and IMEI are known.
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String macaddress = info.getMacAddress();
				String mTerId = serialno + "_" + mMobId + "_" + macaddress;
				// The result is whatever RenRenGamesKitMD5Util.getMD5 yields for the combined
				// string, and an empty result still maps to "null".
				retValue = RenRenGamesKitMD5Util.getMD5(mTerId);
			}
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getUUID2(Activity activity) {
		return getUUID(activity);
	}

	public static String getMac(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		WifiManager wifi = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String macaddress = info.getMacAddress();
				if ((null != macaddress) && (macaddress.length() > 0)) {
					// Strips colons and uppercases, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
					// This formatting is not applied to the MAC used inside getUUID.
					retValue = macaddress.replaceAll(":", "").toUpperCase();
				}
			}
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getSerialNumber() {
		String serial = null;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.os.SystemProperties");
			if(c !=null){
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Method get = c.getMethod("get", String.class);
				if (null != get) {
					serial = (String) (get
							.invoke(c, "ro.serialno"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((null == serial) || (serial.length() <= 0)) {
			serial = "null";
		}
		return serial;
	}

	public static String getIMEI(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// On a device without a telephony service, tm is null and the "null" fallback applies.
		if (null != tm) {
			retValue = tm.getDeviceId();
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getAppID(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		PackageManager manager = activity.getPackageManager();
		try {
			String pn = activity.getPackageName();
			if ((null != manager) && (null != pn)) {
				// Flags of 0 request only the base package data. packageName echoes pn, so the
				// result is in effect the app's own package name.
				PackageInfo info = manager.getPackageInfo(pn, 0);
				if (null != info) {
					retValue = info.packageName;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getAppVersion(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		PackageManager manager = activity.getPackageManager();
		try {
			String pn = activity.getPackageName();
			if ((null != manager) && (null != pn)) {
				PackageInfo info = manager.getPackageInfo(pn, 0);
				if (null != info) {
					// Splits versionCode into three-digit groups: 1002003 gives 1, 2 and 3,
					// producing "1.2.3". Digits above the millions group are dropped by % 1000,
					// and a versionCode below 1000 gives "0.0.N".
					int versionCode = info.versionCode;
					retValue = ((versionCode / 1000000) % 1000) + "."
							+ ((versionCode / 1000) % 1000) + "."
							+ (versionCode % 1000);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getGameID(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		PackageManager manager = activity.getPackageManager();
		try {
			String pn = activity.getPackageName();
			if (null != manager && null != pn) {
				ApplicationInfo info = manager.getApplicationInfo(pn,
						PackageManager.GET_META_DATA);
				if (null != info) {
					Bundle bundle = info.metaData;
					if (null != bundle) {
						String _gameid = bundle
								.getString("renrengameskit_gameid");
						// Only values prefixed "gameid_" are accepted, and substring(7) drops
						// exactly that prefix. For example, "gameid_123" gives "123", while a bare
						// "gameid_" leaves an empty string that becomes "null".
						if ((null != _gameid) && (_gameid.length() > 0)
								&& (_gameid.startsWith("gameid_"))) {
							retValue = _gameid.substring(7);
						}
					}
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getDomain(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		PackageManager manager = activity.getPackageManager();
		try {
			String pn = activity.getPackageName();
			if (null != manager && null != pn) {
				ApplicationInfo info = manager.getApplicationInfo(pn,
						PackageManager.GET_META_DATA);
				if (null != info) {
					Bundle bundle = info.metaData;
					if (null != bundle) {
						String _domain = bundle
								.getString("renrengameskit_domain");
						// Uses the same scheme as getGameID, with the seven-character "domain_"
						// prefix.
						if ((null != _domain) && (_domain.length() > 0)
								&& (_domain.startsWith("domain_"))) {
							retValue = _domain.substring(7);
						}
					}
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}

	public static String getF(Activity activity) {
		String retValue = null;
		if (activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		PackageManager manager = activity.getPackageManager();
		try {
			String pn = activity.getPackageName();
			if (null != manager && null != pn) {
				ApplicationInfo info = manager.getApplicationInfo(pn,
						PackageManager.GET_META_DATA);
				if (null != info) {
					Bundle bundle = info.metaData;
					if (null != bundle) {
						// Reads the meta-data key renrengameskit_f. The prefix here is only two
						// characters, hence substring(2), so "f_abc" gives "abc".
						String _fvalue = bundle.getString("renrengameskit_f");
						if ((null != _fvalue) && (_fvalue.length() > 0)
								&& (_fvalue.startsWith("f_"))) {
							retValue = _fvalue.substring(2);
						}
					}
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if ((null == retValue) || (retValue.length() <= 0)) {
			retValue = "null";
		}
		return retValue;
	}
}
