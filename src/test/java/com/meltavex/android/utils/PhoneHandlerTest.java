/*
 * Checks that PhoneHandler.getPhoneInformation builds a report with one line per value from the
 * TelephonyManager of the activity set as the FREContext host. The device id, operator name,
 * network type, phone type and call state are set on the manager's shadow.
 */
package com.meltavex.android.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneHandlerTest {

	@Test
	public void reportsTheTelephonyValuesOfTheContextsActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext.setHost(activity, null);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setNetworkOperatorName("Carrier");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

		// This context has no functions of its own; the report's values come from the host
		// activity.
		String report = PhoneHandler.getPhoneInformation(new FREContext() {
			public Map<String, FREFunction> getFunctions() { return null; }
			public void dispose() {}
		});

		assertTrue(report, report.startsWith("\nProduct: "));
		assertTrue(report, report.contains("Device ID: 356938035643809\n"));
		assertTrue(report, report.contains("Network Operator Name: Carrier\n"));
		// Network type and phone type appear by name, EDGE and GSM, while the call state appears
		// as its number: CALL_STATE_OFFHOOK is 2.
		assertTrue(report, report.contains("Network Type: EDGE\nPhone Type: GSM\n"));
		assertTrue(report, report.contains("Cell State: 2\n"));
	}
}
