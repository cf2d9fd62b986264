package com.meltavex.android.gyroscope;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hands each gyroscope reading to ActionScript as a status event: code "CHANGE", level the x, y
 * and z rates (rad/s) joined by "&".
 */
public class GyroscopeListener implements SensorEventListener {

	public static final String CHANGE = "CHANGE";

	private final GyroscopeContext context;

	public GyroscopeListener(GyroscopeContext context) {
		this.context = context;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		context.dispatchStatusEventAsync(CHANGE, values[0] + "&" + values[1] + "&" + values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
