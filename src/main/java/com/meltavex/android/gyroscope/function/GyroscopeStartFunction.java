/*
 * Starts gyroscope updates for an extension call. It reads the sensor, the sensor manager and the
 * listener that InitFunction stores on the GyroscopeContext, then registers that listener for the
 * sensor. A boolean result tells the caller whether registration was attempted. InitFunction must
 * run first, because it fills these fields.
 */
package com.meltavex.android.gyroscope.function;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.meltavex.android.gyroscope.GyroscopeContext;

/**
 * gyroscopeStart() 方法
 * @zh gyroscopeStart() 方法
 *
 */
public class GyroscopeStartFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {	
		Log.i("Ane", "GyroscopeStartFunction:call");
		//获取 context 对象
		GyroscopeContext context =  (GyroscopeContext) ctx;
		Sensor gyroscope = context.getGyroscope();
		SensorManager sensorManager = context.getSensorManager();
		
		try{
			FREObject retVal;
			if (gyroscope != null){
				//对传感器进行注册
				sensorManager.registerListener(context.getListener(), gyroscope, args[0].getAsInt());
				retVal = FREObject.newObject(true);
			} else {
				// A device with no gyroscope gets false, and no listener is registered.
				retVal = FREObject.newObject(false);
			}
			return retVal;
		}catch (FREWrongThreadException e){
			Log.e("Ane", "GyroscopeStartFunction:" +e.getMessage());
			return null;
		}catch(IllegalStateException 
				| FRETypeMismatchException 
				| FREInvalidObjectException e){
			Log.e("Ane", "GyroscopeStartFunction:" +e.getMessage());
			return null;
		}
	}
}
