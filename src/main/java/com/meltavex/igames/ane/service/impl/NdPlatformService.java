/*
 * Backs the service interface with the NdCommplatform singleton. initApp builds an NdAppInfo from
 * an int app id and a string key, and accountLogin starts the SDK login and turns its result code
 * into a "login" status event. Success events carry JSON with openid and sessionid read from the
 * SDK, while other codes send an empty level. charge returns null.
 */
package com.meltavex.igames.ane.service.impl;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.meltavex.igames.ane.service.IPlatformService;

import org.json.JSONException;
import org.json.JSONObject;

public class NdPlatformService implements IPlatformService {
    
    /**
     * Builds the success payload, which has only openid and sessionid, with no gameid or ext keys.
     */
    private String buildJson(String sid, String oid) {
        JSONObject jso = new JSONObject();
        try {
            jso.accumulate("openid", oid);
            jso.accumulate("sessionid", sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }

    @Override
    public void initApp(FREContext freCtx, FREArray params) throws Exception {
        NdAppInfo _info = new NdAppInfo();
        // params[0] must be readable with getAsInt and params[1] with getAsString; the info stores
        // the application context, not the activity.
        _info.setAppId(params.getObjectAt(0).getAsInt());
        _info.setAppKey(params.getObjectAt(1).getAsString());
        _info.setCtx(freCtx.getActivity().getApplicationContext());
        
        NdCommplatform.getInstance().initial(0, _info);
        NdCommplatform.getInstance().ndSetScreenOrientation(1);
    }

    @Override
    public void accountLogin(final FREContext freCtx, FREArray params) throws Exception {
        NdCommplatform.getInstance().ndLoginEx(freCtx.getActivity().getApplicationContext(),
                new NdMiscCallbackListener.OnLoginProcessListener() {
                    // Called once the SDK login flow ends; any code other than the two listed,
                    // failures included, is reported the same way as a cancel.
                    public void finishLoginProcess(int code) {
                        // 0: success, -31: already logged in
                        switch (code) {
                            case 0:
                            case -31:
                                onLoginSuccess(freCtx);
                                break;
                            default:
                                onLoginCancel(freCtx);
                                break;
                        }
                    }
                });
    }
    
    private void onLoginSuccess(FREContext freCtx) {
        // Session id and uin are read from the singleton when the callback fires rather than
        // passed in, so they reflect the SDK's current login.
        String sid = NdCommplatform.getInstance().getSessionId();
        String oid = NdCommplatform.getInstance().getLoginUin();
        
        freCtx.dispatchStatusEventAsync(LOGIN_EVENT, buildJson(sid, oid));
    }
    
    private void onLoginCancel(FREContext freCtx) {
        freCtx.dispatchStatusEventAsync(LOGIN_EVENT, "");
    }
    
    @Override
    public String charge(FREContext freCxt, FREArray params) throws Exception {
        // No order string is produced, so the charge path passes this null to FREObject.newObject.
        return null;
    }

}
