/*
 * Checks the RenRen games-kit extension's seventeen functions, each registered under the
 * GamesKitRENREN_ prefix. The expected values are set up on Robolectric shadows: the package's
 * version code and meta-data, the telephony device id, the Wi-Fi MAC and the active network.
 * Further cases pin the connection-type names for mobile subtypes, the text "null" given for
 * missing values or when there is no host activity, and the null returned when a function fails.
 */
package com.meltavex.gameskit.renren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class RenRenGamesKitContextTest {

	private Activity activity;
	private FREContext context;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext.setHost(activity, null);
		FREExtension extension = new RenRenGamesKitExtension();
		extension.initialize();
		context = extension.createContext("");
	}

	/**
	 * Returns the result as a string, or null only when the function itself returned null; a
	 * missing value comes back as the text "null" instead.
	 */
	private String call(String name, FREObject... args) throws Exception {
		FREObject result = context.getFunctions().get("GamesKitRENREN_" + name).call(context, args);
		return result == null ? null : result.getAsString();
	}

	/**
	 * Writes the version code and the three renrengameskit_ meta-data strings into the package
	 * info that the package manager hands out, so the functions read them as the app's own values.
	 */
	private void setApp(int versionCode, String gameid, String domain, String f) {
		PackageInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName());
		info.versionCode = versionCode;
		Bundle metaData = new Bundle();
		metaData.putString("renrengameskit_gameid", gameid);
		metaData.putString("renrengameskit_domain", domain);
		metaData.putString("renrengameskit_f", f);
		info.applicationInfo.metaData = metaData;
	}

	@Test
	public void answersAllSeventeenFunctionsFromTheDevice() throws Exception {
		// Version 1002003 splits into millions, thousands and units groups, 1, 002 and 003, and is
		// reported as 1.2.3; the meta-data values carry the prefixes that the functions strip.
		setApp(1002003, "gameid_42", "domain_game.example", "f_7");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

		assertEquals(17, context.getFunctions().size());
		assertEquals(Build.MODEL, call("getDeviceType"));
		assertEquals(Build.MODEL, call("getDetailDeviceType"));
		assertEquals(Build.VERSION.RELEASE, call("getDeviceVersion"));
		assertEquals("android", call("getAppType"));
		assertEquals("false", call("isJailBroken"));
		assertEquals("1.1.0", call("getSDKVersion"));
		assertEquals("ef378f1496f58fb0850eaf5d8affe47f", call("getUUID1"));
		assertEquals(call("getUUID1"), call("getUUID2"));
		assertEquals("356938035643809", call("getIMEI"));
		// The MAC is reported in upper case with its colons removed.
		assertEquals("AABBCCDDEEFF", call("getMAC"));
		assertEquals("wifi", call("getConnectType"));
		assertEquals("1.2.3", call("getAppVersion"));
		assertEquals(activity.getPackageName(), call("getAppID"));
		// The values gameid_42, domain_game.example and f_7 lose their gameid_, domain_ and f_
		// prefixes.
		assertEquals("42", call("getGameID"));
		assertEquals("game.example", call("getDomain"));
		assertEquals("7", call("getF"));
		assertNull(call("printLog", FREObject.newObject("hello")));
	}

	@Test
	public void mobileSubtypesReport3GOr2G() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, true));
		// An HSPA mobile subtype answers 3G, and an LTE subtype answers 2G.
		assertEquals("3G", call("getConnectType"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, true));
		assertEquals("2G", call("getConnectType"));
	}

	@Test
	public void valuesWithoutTheirPrefixOrAfterItAnswerNull() throws Exception {
		// Values that lack their prefix, or that have nothing after it as with f_, answer the text
		// null.
		setApp(1, "42", "game.example", "f_");
		assertEquals("null", call("getGameID"));
		assertEquals("null", call("getDomain"));
		assertEquals("null", call("getF"));
	}

	@Test
	public void missingValuesAnswerNull() throws Exception {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("null", call("getGameID"));
		assertEquals("null", call("getConnectType"));
		assertEquals("null", call("getIMEI"));
		// With no host activity, each device- or app-dependent function answers the text null
		// instead of failing.
		FREContext.setHost(null, null);
		for (String name : new String[] {"getUUID1", "getIMEI", "getMAC", "getConnectType", "getAppVersion",
				"getAppID", "getGameID", "getDomain", "getF"}) {
			assertEquals(name, "null", call(name));
		}
	}

	@Test
	public void versionCodeDropsDigitsAboveTheMillionsGroup() throws Exception {
		setApp(2147483647, null, null, null);
		// 2147483647 keeps only its millions, thousands and units groups, giving 147.483.647; the
		// leading 2 is dropped.
		assertEquals("147.483.647", call("getAppVersion"));
	}

	@Test
	public void aFailingFunctionAnswersNull() throws Exception {
		// printLog given a number instead of a string fails inside the function, which then
		// returns null.
		assertNull(call("printLog", FREObject.newObject(5)));
	}
}
