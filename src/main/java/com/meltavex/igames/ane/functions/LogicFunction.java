/*
 * Single native entry point that dispatches on an integer code. args[0] selects init, login or
 * charge, and args[1] is an FREArray passed to the matching method of PlatformExtension.pmService.
 * Only charge returns a value, the order string wrapped as an FREObject; every other path,
 * including rejected input and errors, returns null.
 */
package com.meltavex.igames.ane.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meltavex.igames.ane.PlatformExtension;

public class LogicFunction implements FREFunction {
    
    /**
     * These codes must match what ActionScript sends in args[0]; any other non-negative code, such
     * as 0 or 4, reaches the default case and returns null without logging.
     */
    private static final int INIT = 1;
    private static final int LOGIN = 2;
    private static final int CHARGE = 3;

    @Override
    public FREObject call(final FREContext ctx, FREObject[] args) {
        
        try {
            int _funcType = args[0].getAsInt();
            if (_funcType < 0) {
                Log.e(PlatformExtension.TAG, "Fuction Error: funcType invalid");
                return null;
            }
            
            // instanceof is false for null too, so a missing or non-array second argument is
            // logged and rejected before the cast.
            if (!(args[1] instanceof FREArray)) {
                Log.e(PlatformExtension.TAG, "Fuction Error: funcParam invalid");
                return null;
            }
            
            FREArray _array = (FREArray) args[1];
            switch (_funcType) {
                case INIT:
                    // init
                    Log.d(PlatformExtension.TAG, "InitFunction.call");
                    // Each case has its own try so a service error is logged and the case still
                    // returns; the outer catch covers a failing getAsInt or an args array shorter
                    // than two.
                    try {
                        PlatformExtension.pmService.initApp(ctx, _array);
                    } catch (Exception e) {
                        Log.e(PlatformExtension.TAG, "Error: " + e.getMessage(), e);
                    }
                    return null;
                case LOGIN:
                    // login
                    Log.d(PlatformExtension.TAG, "LoginFunction.call");
                    try {
                        PlatformExtension.pmService.accountLogin(ctx, _array);
                    } catch (Exception e) {
                        Log.e(PlatformExtension.TAG, "Error: " + e.getMessage(), e);
                    }
                    return null;
                case CHARGE:
                    // charge
                    FREObject orderSerial = null;
                    Log.d(PlatformExtension.TAG, "ChargeFunction.call");
                    try {
                        orderSerial = FREObject.newObject(PlatformExtension.pmService.charge(ctx, _array));
                    } catch (Exception e) {
                        Log.e(PlatformExtension.TAG, "Error: " + e.getMessage(), e);
                    }
                    return orderSerial;
                default:
                    break;
            }
            
        } catch (Exception e) {
            Log.e(PlatformExtension.TAG, "Error: " + e.getMessage(), e);
        }
        return null;
    }

}
