package com.meltavex.android.gyroscope;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension entry point: AIR creates GyroscopeContext through it, whatever the type.
 */
public class GyroscopeExtension implements FREExtension {

	@Override
	public FREContext createContext(String type) {
		return new GyroscopeContext();
	}

	@Override
	public void initialize() {
		Log.i("Ane", "GyroscopeExtension:initialize");
	}

	@Override
	public void dispose() {
		Log.i("Ane", "GyroscopeExtension:dispose");
	}
}
