/*
 * Exposes an action method to the page's JavaScript. Each call is logged and handed to a
 * DispatchRunnable run on WebNav's UI thread.
 */
package com.talvetro.gamecenter.ui;

import android.webkit.JavascriptInterface;

public class NativeObject {
    protected WebNav webNav;

    public NativeObject(WebNav webNav) {
        this.webNav = webNav;
    }

    @JavascriptInterface
    public void action(final String actionUri) {
        DebugLog.logger.debug("NativeObject", "actionUri:" + actionUri);
        webNav.runOnUiThread(new DispatchRunnable(this, actionUri));
    }
}
