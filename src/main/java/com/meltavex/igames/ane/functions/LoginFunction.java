/*
 * Native function that casts its first argument to FREArray, passes it to the shared service's
 * accountLogin and returns null at once; the outcome reaches ActionScript later as a "login"
 * status event sent by the service.
 */
package com.meltavex.igames.ane.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meltavex.igames.ane.PlatformExtension;

public class LoginFunction implements FREFunction {

    @Override
    public FREObject call(final FREContext freCtx, FREObject[] args) {
        Log.d(PlatformExtension.TAG, "LoginFunction.call");
        try {
            PlatformExtension.pmService.accountLogin(freCtx, (FREArray)args[0]);
        } catch (Exception e) {
            Log.e(PlatformExtension.TAG, "Error: " + e.getMessage(), e);
        }
        return null;
    }

}
