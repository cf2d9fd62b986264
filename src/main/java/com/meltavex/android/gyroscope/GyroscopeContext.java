/*
 * Maps the four function names that ActionScript calls to their function objects, and holds the
 * sensor manager, gyroscope sensor and listener that those functions share through the getters and
 * setters. The three fields start null and are filled only through the setters. getFunctions
 * builds a fresh map on each call. dispose unregisters the listener only when both the manager and
 * the listener were set.
 */
package com.meltavex.android.gyroscope;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.meltavex.android.gyroscope.function.GyroscopeStartFunction;
import com.meltavex.android.gyroscope.function.GyroscopeStopFunction;
import com.meltavex.android.gyroscope.function.GyroscopeSupportedFunction;
import com.meltavex.android.gyroscope.function.InitFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the sensor manager, the gyroscope and the listener that InitFunction sets up for the
 * other functions.
 */
public class GyroscopeContext extends FREContext {

	private SensorManager sensorManager;
	private Sensor gyroscope;
	private GyroscopeListener listener;

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The keys are the names the ActionScript side calls by, so renaming one breaks that
		// caller.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("init", new InitFunction());
		functionMap.put("gyroscopeSupported", new GyroscopeSupportedFunction());
		functionMap.put("gyroscopeStart", new GyroscopeStartFunction());
		functionMap.put("gyroscopeStop", new GyroscopeStopFunction());
		return functionMap;
	}

	/**
	 * Unregisters the listener, so no reading reaches a disposed context.
	 */
	@Override
	public void dispose() {
		Log.i("Ane", "GyroscopeContext:dispose");
		// If either setter was never called, dispose only logs and nothing is unregistered.
		if (sensorManager != null && listener != null) {
			sensorManager.unregisterListener(listener);
		}
	}

	public SensorManager getSensorManager() {
		return sensorManager;
	}

	public void setSensorManager(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
	}

	public Sensor getGyroscope() {
		return gyroscope;
	}

	public void setGyroscope(Sensor gyroscope) {
		this.gyroscope = gyroscope;
	}

	public GyroscopeListener getListener() {
		return listener;
	}

	public void setListener(GyroscopeListener listener) {
		this.listener = listener;
	}
}
