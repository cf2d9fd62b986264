/*
 * Stops gyroscope updates. It unregisters the context's listener from every sensor that the
 * manager tied it to, then returns true, or false when the context holds no gyroscope.
 */
package com.meltavex.android.gyroscope.function;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.meltavex.android.gyroscope.GyroscopeContext;

/**
 * gyroscopeStop() 方法
 * @zh gyroscopeStop() 方法
 *
 */
public class GyroscopeStopFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {	
		GyroscopeContext context =  (GyroscopeContext) ctx;
		Sensor gyroscope = context.getGyroscope();
		SensorManager sensorManager = context.getSensorManager();
		FREObject retVal = null;
		try{
			if (gyroscope != null){
				//注销传感器
				sensorManager.unregisterListener(context.getListener());			
				retVal = FREObject.newObject(true);	
				Log.i("Ane", "GyroscopeStopFunction:call");
			} else{
				retVal = FREObject.newObject(false);
			}
			return retVal;
		}catch (FREWrongThreadException e){
			Log.e("Ane", "GyroscopeStopFunction:" +e.getMessage());
			// The caller gets null rather than a boolean when the result object cannot be built on
			// this thread.
			return null;
		}
	}
}
