/*
 * Builds a multi-line text report about the device. Static Build fields come first, then values
 * read from the TelephonyManager of the FREContext's activity. Each value becomes a "Label: value"
 * line. Private switch helpers turn some telephony codes into names, and each helper returns an
 * empty string for any code it does not list. Several telephony getters, such as getDeviceId,
 * throw SecurityException without the READ_PHONE_STATE permission.
 */
package com.meltavex.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;

/**
 * 获取设备信息的辅助类
 * @zh 获取设备信息的辅助类
 *
 */
public class PhoneHandler {

	/**
	 * Concatenates the lines in a fixed order. The report starts with the newline from the Product
	 * line, and every line but the last ends with one. Null values print as the text "null"
	 * through %s.
	 */
	public static String getPhoneInformation(FREContext pContext) {
		String tProduct = String.format("\nProduct: %s\n", Build.PRODUCT);
		String tCPU_ABI = String.format("CPU_ABI: %s\n", Build.CPU_ABI);
		String tTAGS = String.format("TAGS: %s\n", Build.TAGS);
		String tCODES = String.format(
				"VERSION_CODES.BASE: %s\n",
				Build.VERSION_CODES.BASE);
		String tMODEL = String.format("MODEL: %s\n", Build.MODEL);
		// Build.VERSION.SDK holds the API level as a string.
		String tSDK = String.format("SDK: %s\n", Build.VERSION.SDK);
		String tRELEASE = String.format("VERSION.RELEASE: %s\n",
				Build.VERSION.RELEASE);
		String tDEVICE = String.format("DEVICE: %s\n", Build.DEVICE);
		String tDISPLAY = String.format("DISPLAY: %s\n", Build.DISPLAY);
		String tBRAND = String.format("BRAND: %s\n", Build.BRAND);
		String tBOARD = String.format("BOARD: %s\n", Build.BOARD);
		String tFINGERPRINT = String.format("FINGERPRINT: %s\n",
				Build.FINGERPRINT);
		String tID = String.format("ID: %s\n", Build.ID);
		String tMANUFACTURER = String.format("MANUFACTURER: %s\n",
				Build.MANUFACTURER);
		String tUSER = String.format("USER: %s\n", Build.USER);

		// The context must have an activity here, since the telephony service is looked up through
		// it before any telephony value is read.
		TelephonyManager mTelephonyMgr = (TelephonyManager) pContext
				.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String tImei = String.format("Device ID: %s\n",
				mTelephonyMgr.getDeviceId());
		String tSoftwareVersion = String.format(
				"Device Software Version: %s\n",
				mTelephonyMgr.getDeviceSoftwareVersion());
		String tOperator = String.format("Network Operator: %s\n",
				mTelephonyMgr.getNetworkOperator());
		String tOperatorName = String.format("Network Operator Name: %s\n",
				mTelephonyMgr.getNetworkOperatorName());
		// Network type, phone type and data state are mapped to names. For example,
		// NETWORK_TYPE_EDGE prints "Network Type: EDGE", while NETWORK_TYPE_LTE, which is not
		// listed, prints an empty value.
		String tNetworkType = String.format("Network Type: %s\n",
				IdentifyNetworkType(mTelephonyMgr.getNetworkType()));
		String tPhoneType = String.format("Phone Type: %s\n",
				IdentifyPhoneType(mTelephonyMgr.getPhoneType()));
		String tSIMSerial = String.format("SIM Serial Number: %s\n",
				mTelephonyMgr.getSimSerialNumber());
		// SIM state is printed as its raw integer code.
		String tSIMState = String.format("SIM State: %s\n",
				mTelephonyMgr.getSimState());
		String tPHONE = String.format("Phone Number: %s\n",
				mTelephonyMgr.getLine1Number());
		String tDataState = String.format("Data Connection State: %s\n",
				IdentifyDataState(mTelephonyMgr.getDataState()));
		// Data activity is also printed as its raw integer code.
		String tDataActivity = String.format(
				"Type of activity on a data connection: %s\n",
				mTelephonyMgr.getDataActivity());
		// Call state is printed as its raw integer code too: 0 idle, 1 ringing, 2 off-hook.
		String tCallState = String.format("Cell State: %s\n", mTelephonyMgr.getCallState());
		// This line has no trailing newline because it ends the report. Without a known cell (or
		// the location permission) the location is null and prints as "null".
		String tCellLocation = String.format("Cell Location: %s", String.valueOf(mTelephonyMgr.getCellLocation()));
		return tProduct + tCPU_ABI + tTAGS + tCODES + tMODEL + tSDK
				+ tRELEASE + tDEVICE + tDISPLAY + tBRAND + tBOARD
				+ tFINGERPRINT + tID + tMANUFACTURER + tUSER + tImei
				+ tSoftwareVersion + tOperator + tOperatorName + tNetworkType
				+ tPhoneType + tSIMSerial + tSIMState + tPHONE + tDataState
				+ tDataActivity + tCallState + tCellLocation;
	}

	/**
	 * Maps a network-type code to its short name by switch; any code not listed, such as a newer
	 * radio type, yields an empty string.
	 */
	private static String IdentifyNetworkType(int pValue) {
		String tResult = "";
		switch (pValue) {
		// Each case sets the result and breaks; when no case matches, the initial empty string is
		// returned.
		case (TelephonyManager.NETWORK_TYPE_UNKNOWN):
			tResult = "UNKNOWN";
			break;
		case (TelephonyManager.NETWORK_TYPE_GPRS):
			tResult = "GPRS";
			break;
		case (TelephonyManager.NETWORK_TYPE_EDGE):
			tResult = "EDGE";
			break;
		case (TelephonyManager.NETWORK_TYPE_UMTS):
			tResult = "UMTS";
			break;
		case (TelephonyManager.NETWORK_TYPE_CDMA):
			tResult = "CDMA";
			break;
		case (TelephonyManager.NETWORK_TYPE_EVDO_0):
			tResult = "EVDO_0";
			break;
		case (TelephonyManager.NETWORK_TYPE_EVDO_A):
			tResult = "EVDO_A";
			break;
		case (TelephonyManager.NETWORK_TYPE_1xRTT):
			tResult = "1xRTT";
			break;
		case (TelephonyManager.NETWORK_TYPE_HSDPA):
			tResult = "HSDPA";
			break;
		case (TelephonyManager.NETWORK_TYPE_HSUPA):
			tResult = "HSUPA";
			break;
		case (TelephonyManager.NETWORK_TYPE_HSPA):
			tResult = "HSPA";
			break;
		case (TelephonyManager.NETWORK_TYPE_IDEN):
			tResult = "IDEN";
			break;
		case (TelephonyManager.NETWORK_TYPE_EVDO_B):
			tResult = "EVDO_B";
			break;
		}

		return tResult;
	}

	/**
	 * Maps a phone-type code to NONE, GSM or CDMA; any other code, for example SIP, yields an
	 * empty string.
	 */
	private static String IdentifyPhoneType(int pValue) {
		String tResult = "";
		switch (pValue) {
		case (TelephonyManager.PHONE_TYPE_NONE):
			tResult = "NONE";
			break;
		case (TelephonyManager.PHONE_TYPE_GSM):
			tResult = "GSM";
			break;
		case (TelephonyManager.PHONE_TYPE_CDMA):
			tResult = "CDMA";
			break;
		}
		return tResult;
	}

	/**
	 * Names the four data-connection states; any other code gives an empty string.
	 */
	private static String IdentifyDataState(int pValue) {
		String tResult = "";
		switch (pValue) {
		case (TelephonyManager.DATA_DISCONNECTED):
			tResult = "DATA_DISCONNECTED";
			break;
		case (TelephonyManager.DATA_CONNECTING):
			tResult = "DATA_CONNECTING";
			break;
		case (TelephonyManager.DATA_CONNECTED):
			tResult = "DATA_CONNECTED";
			break;
		case (TelephonyManager.DATA_SUSPENDED):
			tResult = "DATA_SUSPENDED";
			break;
		}
		return tResult;
	}

	/**
	 * Turns a data-activity code into its constant name, or an empty string for codes not listed.
	 */
	private static String IdentifyDataActivity(int pValue) {
		String tResult = "";
		switch (pValue) {
		case (TelephonyManager.DATA_ACTIVITY_NONE):
			tResult = "DATA_ACTIVITY_NONE";
			break;
		case (TelephonyManager.DATA_ACTIVITY_IN):
			tResult = "DATA_ACTIVITY_IN";
			break;
		case (TelephonyManager.DATA_ACTIVITY_OUT):
			tResult = "DATA_ACTIVITY_OUT";
			break;
		case (TelephonyManager.DATA_ACTIVITY_INOUT):
			tResult = "DATA_ACTIVITY_INOUT";
			break;
		case (TelephonyManager.DATA_ACTIVITY_DORMANT):
			tResult = "DATA_ACTIVITY_DORMANT";
			break;
		}
		return tResult;
	}

	/**
	 * Turns a SIM-state code into its constant name; codes not listed, such as newer SIM states,
	 * give an empty string.
	 */
	private static String IdentifySimState(int pValue) {
		String tResult = "";
		switch (pValue) {
		case (TelephonyManager.SIM_STATE_UNKNOWN):
			tResult = "SIM_STATE_UNKNOWN";
			break;
		case (TelephonyManager.SIM_STATE_ABSENT):
			tResult = "SIM_STATE_ABSENT";
			break;
		case (TelephonyManager.SIM_STATE_PIN_REQUIRED):
			tResult = "SIM_STATE_PIN_REQUIRED";
			break;
		case (TelephonyManager.SIM_STATE_PUK_REQUIRED):
			tResult = "SIM_STATE_PUK_REQUIRED";
			break;
		case (TelephonyManager.SIM_STATE_NETWORK_LOCKED):
			tResult = "SIM_STATE_NETWORK_LOCKED";
			break;
		case (TelephonyManager.SIM_STATE_READY):
			tResult = "SIM_STATE_READY";
			break;
		}
		return tResult;
	}
}
