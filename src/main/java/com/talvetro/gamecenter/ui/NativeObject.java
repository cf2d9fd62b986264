package com.talvetro.gamecenter.ui;

public class NativeObject {
    protected WebNav webNav;

    public NativeObject(WebNav webNav) {
        this.webNav = webNav;
    }

    public void action(final String actionUri) {
        LogUtils.DebugLogger.debug("NativeObject", "actionUri:" + actionUri);
        webNav.runOnUiThread(new DispatchRunnable(this, actionUri));
    }
}
