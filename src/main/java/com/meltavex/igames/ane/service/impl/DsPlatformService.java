/*
 * Backs the service interface with the DGC SDK. initApp configures it from a key and secret, and
 * accountLogin shows the SDK login view and reports the result as an asynchronous "login" status
 * event. charge opens the payment view and returns its result string. The key and secret sit in
 * static fields, so the latest initApp overwrites them for every instance.
 */
package com.meltavex.igames.ane.service.impl;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.meltavex.igames.ane.service.IPlatformService;

import org.json.JSONException;
import org.json.JSONObject;

public class DsPlatformService implements IPlatformService{

    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECRET = "YOUR_APP_SECRET";
    
    @Override
    public void initApp(final FREContext freCxt, FREArray params) throws Exception {
        // params[0] is the key and params[1] the secret; getAsString throws on a non-string entry,
        // and the calling function logs whatever is thrown here.
        APP_KEY = params.getObjectAt(0).getAsString();
        APP_SECRET = params.getObjectAt(1).getAsString();
        
        DGC.initialize(freCxt.getActivity(), new DGCSettings(APP_KEY, APP_SECRET), null);
    }

    @Override
    public void accountLogin(final FREContext freCtx, FREArray params) throws Exception {
        // This string goes to the login view, comes back to the listener as extra, and ends up
        // under the ext key.
        final String extraInfo = params.getObjectAt(0).getAsString();
        
        DGC.showLoginView(freCtx.getActivity(), extraInfo, new DGC.LoginListener() {
            
            // Runs later as a callback; the event code is LOGIN_EVENT, its level is the JSON
            // string, and the token is stored in the sessionId field.
            public void onLoginSucceeded(String extra, String gameId, String openId, String token) {
                freCtx.dispatchStatusEventAsync(LOGIN_EVENT, 
                        new AccountInfo(gameId, openId, token, extra).toJsonStr());
                
            }
            
            public void onLoginCanceled() {
                // Cancellation uses the same event code with an empty level, so ActionScript tells
                // the outcomes apart by whether the level is empty.
                freCtx.dispatchStatusEventAsync(LOGIN_EVENT, "");
            }
        });
    }

    @Override
    public String charge(FREContext freCxt, FREArray params) throws Exception {
        final String extraInfo = params.getObjectAt(0).getAsString();
        // Uses the application context rather than the activity; the returned string becomes the
        // order serial handed back to ActionScript.
        return PaymentAPI.getInstance(freCxt.getActivity().getApplicationContext()).showChargeView(extraInfo);
    }
    
    /**
     * Nested holder whose JSON uses the keys gameid, openid, sessionid and ext.
     */
    static class AccountInfo {

        private String gameId;
        private String openId;
        private String sessionId;
        private String extraInfo;

        public AccountInfo(String gameId, String openId, String sessionId, String extraInfo) {
            this.gameId = gameId;
            this.openId = openId;
            this.sessionId = sessionId;
            this.extraInfo = extraInfo;
        }

        public String toJsonStr() {
            // On a fresh object, accumulate stores each key once as a plain value; a JSONException
            // is only printed, so the string holds the keys added up to that point.
            JSONObject jso = new JSONObject();
            try {
                jso.accumulate("gameid", this.gameId);
                jso.accumulate("openid", this.openId);
                jso.accumulate("sessionid", this.sessionId);
                jso.accumulate("ext", this.extraInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jso.toString();
        }
    } //end of class AccountInfo
}
