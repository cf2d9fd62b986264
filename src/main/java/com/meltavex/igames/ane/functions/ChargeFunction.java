/*
 * Native function that casts its first argument to FREArray, passes it to the shared service's
 * charge, and wraps the returned order string for ActionScript.
 */
package com.meltavex.igames.ane.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meltavex.igames.ane.PlatformExtension;

public class ChargeFunction implements FREFunction {

    @Override
    public FREObject call(final FREContext freCxt, FREObject[] args) {
        FREObject orderSerial = null;
        Log.d(PlatformExtension.TAG, "ChargeFunction.call");
        try {
            // A non-array or missing argument, or a service exception, is only logged and leaves
            // orderSerial null, so null is returned.
            orderSerial = FREObject.newObject(PlatformExtension.pmService.charge(freCxt, (FREArray)args[0]));
        } catch (Exception e) {
            Log.e(PlatformExtension.TAG, "Error: " + e.getMessage(), e);
        }
        return orderSerial;
    }

}
