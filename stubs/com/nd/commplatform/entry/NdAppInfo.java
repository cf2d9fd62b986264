/* Stand-in for the Nd platform SDK (com.nd.commplatform), an outside sign-in and billing service. Only the members NdPlatformService calls. */
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {
    private int appId;
    private String appKey;
    private Context ctx;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }
}
