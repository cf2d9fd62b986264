package com.meltavex.android.purchase;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension entry point: AIR creates AppPurchaseContext through it, whatever the type.
 */
public class AppPurchaseExtension implements FREExtension {

	@Override
	public FREContext createContext(String type) {
		return new AppPurchaseContext();
	}

	@Override
	public void initialize() {
		Log.i("Ane", "AppPurchaseExtension:initialize");
	}

	@Override
	public void dispose() {
		Log.i("Ane", "AppPurchaseExtension:dispose");
	}
}
