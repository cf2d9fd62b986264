/*
 * Exposes a platform login and payment service to the AIR runtime. When the runtime calls
 * createContext with a type string, it picks a service through PlatformServiceFactory and stores
 * it in the static pmService. It then creates a PlatformContext and stores it in the static
 * freContext. The context registers LogicFunction, which reads pmService, so createContext must
 * run before any function call.
 */
package com.meltavex.igames.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.meltavex.igames.ane.functions.LogicFunction;
import com.meltavex.igames.ane.service.IPlatformService;
import com.meltavex.igames.ane.service.PlatformServiceFactory;

import java.util.HashMap;
import java.util.Map;

public class PlatformExtension implements FREExtension {

    public static final String TAG = "PlatformExtension";
    
    /**
     * Holds the most recently created context, and each createContext call overwrites it.
     */
    public static FREContext freContext;
    /**
     * The function classes call this without a null check, and a later createContext replaces it
     * for all of them.
     */
    public static IPlatformService pmService;
    
    protected class PlatformContext extends FREContext {
        
        public static final String LOGIC_FUNCTION = "logic_function";

        @Override
        public Map<String, FREFunction> getFunctions() {
            // A new map is built on each call, and only "logic_function" is exposed, so
            // ActionScript reaches init, login and charge through LogicFunction alone.
            Map<String, FREFunction> result = new HashMap<String, FREFunction>();
            result.put(LOGIC_FUNCTION, new LogicFunction());
            return result;
        }

        @Override
        public void dispose() {
            Log.d(TAG, "PlatformContext disposed.");
        }
    } //end of class PlatformContext
    
    @Override
    public FREContext createContext(String ptype) {
        // An unrecognised ptype yields the do-nothing service rather than null.
        pmService = PlatformServiceFactory.getService(ptype);
        freContext = new PlatformContext();
        return freContext;
    }

    @Override
    public void initialize() {
        Log.d(TAG, "PlatformExtension initialized.");
    }

    @Override
    public void dispose() {
        Log.d(TAG, "PlatformExtension disposed.");
    }

}
