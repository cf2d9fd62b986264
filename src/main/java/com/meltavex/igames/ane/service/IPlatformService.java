package com.meltavex.igames.ane.service;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;

import org.json.JSONException;
import org.json.JSONObject;

public interface IPlatformService {
    
    /**
     * Status event code for login results. The shown implementations send account JSON on success
     * and an empty level string on cancel or failure.
     */
    public static final String LOGIN_EVENT = "login";

    /**
     * Initializes the platform.
     * 
     * @param freCxt FREContext
     * @param params platform specific params
     * @throws Exception
     */
    void initApp(FREContext freCxt, FREArray params) throws Exception;
    
    /**
     * Account login.
     * 
     * @param freCxt FREContext
     * @param params extraInfo
     * @throws Exception
     */
    void accountLogin(FREContext freCxt, FREArray params) throws Exception;
    
    /**
     * Charge.
     * 
     * @param freCxt FREContext
     * @param params platform specific params
     * @return Return the order no.
     * @throws Exception
     */
    String charge(FREContext freCxt, FREArray params) throws Exception;
    
    /**
     * Login account info.
     *
     */
    static class AccountInfo {

        /**
         * DsPlatformService declares its own AccountInfo, which hides this one there, so its login
         * JSON uses different key names than gid/oid/sid.
         */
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

        /**
         * A fresh object holds each key once. A null field leaves its key out of the JSON.
         */
        public String toJsonStr() {
            JSONObject jso = new JSONObject();
            try {
                jso.accumulate("gid", this.gameId);
                jso.accumulate("oid", this.openId);
                jso.accumulate("sid", this.sessionId);
                jso.accumulate("ext", this.extraInfo);
            } catch (JSONException e) {
                // The exception is only printed, and the keys added before it are still returned.
                e.printStackTrace();
            }
            return jso.toString();
        }
    } //end of class AccountInfo
}
