/*
 * Maps a context type string to a new platform service instance on every call.
 */
package com.meltavex.igames.ane.service;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.meltavex.igames.ane.service.impl.DsPlatformService;
import com.meltavex.igames.ane.service.impl.NdPlatformService;

public class PlatformServiceFactory {
    
    private static final String DREAM_SKY = "ledou";
    private static final String ND_91 = "nd91";
    
    /**
     * "ledou" selects DsPlatformService and "nd91" selects NdPlatformService. equals is called on
     * the constant, so a null ptype falls through to the dummy instead of throwing.
     */
    public static IPlatformService getService(String ptype) {
        if (DREAM_SKY.equals(ptype)) {
            return new DsPlatformService();
        } else if (ND_91.equals(ptype)) {
            return new NdPlatformService();
        } else {
            return new DummyPlatformService();
        }
    }
    
    /**
     * Fallback whose methods do nothing and whose charge returns an empty order string, so callers
     * can run against an unknown type without null checks.
     */
    static class DummyPlatformService implements IPlatformService {

        @Override
        public void initApp(FREContext freCxt, FREArray params) throws Exception {}

        @Override
        public void accountLogin(FREContext freCxt, FREArray params) throws Exception {}

        @Override
        public String charge(FREContext freCxt, FREArray params) throws Exception {
            return "";
        }
    } //end of class DummyPlatformService

}
