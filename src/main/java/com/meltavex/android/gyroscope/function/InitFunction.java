/*
 * Prepares a GyroscopeContext for the other gyroscope functions. It gets the system SensorManager
 * from the context's activity and looks up the default gyroscope. It stores both on the context,
 * together with a new GyroscopeListener bound to that same context. The start, stop and supported
 * functions read these fields, so this must run before them.
 */
package com.meltavex.android.gyroscope.function;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meltavex.android.gyroscope.GyroscopeContext;
import com.meltavex.android.gyroscope.GyroscopeListener;

/**  
 * InitFunction为native code开启监听与接收服务。
 * @zh InitFunction为native code开启监听与接收服务。
 *  
 */   
  
public class InitFunction implements FREFunction {
	
	@Override  
	public FREObject call(FREContext ctx, FREObject[] args) {
		
		GyroscopeContext context =  (GyroscopeContext) ctx;
		SensorManager sensorManager = (SensorManager) context.getActivity().getSystemService(Context.SENSOR_SERVICE);
		context.setSensorManager(sensorManager);
		// Null on devices without a gyroscope; the start and stop functions then answer false.
		Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		context.setGyroscope(gyroscope);
		context.setListener(new GyroscopeListener(context));
		return null;
	}		
}
