/* Stand-in for the Nd platform SDK (com.nd.commplatform), an outside sign-in and billing service. Only the members NdPlatformService calls. */
package com.nd.commplatform;

import android.content.Context;

import com.nd.commplatform.entry.NdAppInfo;

/**
 * Signs in without a user interface: a login after a valid initial() ends with 0 and a session
 * made from the app id and key, a second one with -31 (already logged in), and one without a
 * valid initial() (app id > 0 and a key) with LOGIN_FAILED.
 */
public class NdCommplatform {
    public static final int LOGIN_FAILED = -1;
    public static final int ALREADY_LOGGED_IN = -31;

    private static final NdCommplatform INSTANCE = new NdCommplatform();

    private NdAppInfo appInfo;
    private int screenOrientation;
    private String sessionId;
    private String loginUin;

    public static NdCommplatform getInstance() {
        return INSTANCE;
    }

    /** A new initial() starts signed out; an app id below 1 or an empty key leaves it uninitialised. */
    public synchronized int initial(int flag, NdAppInfo info) {
        sessionId = null;
        loginUin = null;
        boolean valid = info != null && info.getAppId() > 0 && info.getAppKey() != null && info.getAppKey().length() > 0;
        appInfo = valid ? info : null;
        return valid ? 0 : LOGIN_FAILED;
    }

    public void ndSetScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void ndLoginEx(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
        int code;
        synchronized (this) {
            if (appInfo == null) {
                code = LOGIN_FAILED;
            } else if (sessionId != null) {
                code = ALREADY_LOGGED_IN;
            } else {
                loginUin = String.valueOf(appInfo.getAppId());
                sessionId = Integer.toHexString((appInfo.getAppId() + ":" + appInfo.getAppKey()).hashCode());
                code = 0;
            }
        }
        listener.finishLoginProcess(code);
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized String getLoginUin() {
        return loginUin;
    }
}
