/*
 * Native function that casts its first argument to FREArray and passes it to the shared service's
 * initApp; it always returns null, and errors are only logged, so ActionScript cannot detect
 * failure from the result.
 */
package com.meltavex.igames.ane.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meltavex.igames.ane.PlatformExtension;

public class InitFunction implements FREFunction {

    @Override
    public FREObject call(final FREContext freCtx, FREObject[] args) {
        Log.d(PlatformExtension.TAG, "InitFunction.call");
        try {
            PlatformExtension.pmService.initApp(freCtx, (FREArray)args[0]);
        } catch (Exception e) {
            Log.e(PlatformExtension.TAG, "Error: " + e.getMessage(), e);
        }
        return null;
    }

}
