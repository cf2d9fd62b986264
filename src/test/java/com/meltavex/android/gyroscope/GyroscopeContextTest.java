/*
 * Checks the gyroscope extension's functions under Robolectric, called by name as AIR would call
 * them: init, gyroscopeSupported, gyroscopeStart with a sensor delay, and gyroscopeStop. Every
 * event the context sends to its host is captured as text, so a reading can be checked in its wire
 * form. One case registers a gyroscope on the shadow SensorManager and the other registers none.
 */
package com.meltavex.android.gyroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GyroscopeContextTest {

	/**
	 * Each event the context dispatches, recorded as its code and level joined by a single space.
	 */
	private final List<String> events = new ArrayList<String>();
	private SensorManager sensorManager;
	private FREContext context;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext.setHost(activity, (code, level) -> events.add(code + " " + level));
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		FREExtension extension = new GyroscopeExtension();
		extension.initialize();
		context = extension.createContext("");
	}

	private FREObject call(String name, FREObject... args) {
		return context.getFunctions().get(name).call(context, args);
	}

	@Test
	public void sendsReadingsBetweenStartAndStop() throws Exception {
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		// The sensor is registered before any function runs, so whichever call looks the gyroscope
		// up finds it.
		shadowOf(sensorManager).addSensor(gyroscope);
		assertNull(call("init"));
		assertTrue((Boolean) call("gyroscopeSupported").getValue());
		assertTrue((Boolean) call("gyroscopeStart", FREObject.newObject(SensorManager.SENSOR_DELAY_GAME)).getValue());

		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(gyroscope, new float[] {0.5f, -1.0f, 2.0f}).build());
		// One reading gives one CHANGE event whose level is x, y and z joined by ampersands: 0.5,
		// -1.0 and 2.0 become 0.5&-1.0&2.0.
		assertEquals("[CHANGE 0.5&-1.0&2.0]", events.toString());

		assertTrue((Boolean) call("gyroscopeStop").getValue());
		// After stopping, no listener is left on the SensorManager.
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
	}

	@Test
	public void withoutAGyroscopeNothingStarts() throws Exception {
		call("init");
		assertFalse((Boolean) call("gyroscopeSupported").getValue());
		assertFalse((Boolean) call("gyroscopeStart", FREObject.newObject(SensorManager.SENSOR_DELAY_GAME)).getValue());
		// With no sensor, both start and stop answer false and no listener is registered.
		assertFalse((Boolean) call("gyroscopeStop").getValue());
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
	}
}
