/*
 * Reports as a boolean whether the GyroscopeContext holds a gyroscope sensor. InitFunction sets
 * that sensor from the device's default gyroscope.
 */
package com.meltavex.android.gyroscope.function;

import android.hardware.Sensor;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.meltavex.android.gyroscope.GyroscopeContext;

/**
 * gyroscopeSupported() 方法
 * @zh gyroscopeSupported() 方法
 *
 */
public class GyroscopeSupportedFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		Log.i("Ane", "GyroscopeSupportFunction:call");
		GyroscopeContext context =  (GyroscopeContext) ctx;
		Sensor gyroscope = context.getGyroscope();
				
		Boolean supported = false;
	        
		// A null sensor leaves the answer false.
		if(gyroscope != null){
			supported = true;	            
		}
		FREObject retVal = null;
	    try{
	    	retVal = FREObject.newObject(supported);
		}catch (FREWrongThreadException e){
			Log.e("Ane", "GyroscopeSupportFunction:" +e.getMessage());
		}
		// Stays null if building the result failed with a wrong-thread error.
		return retVal;
	}
}
