package com.talvetro.gamecenter.ui;

/**
 * Runs one script in the web screen's page; posted to the main thread.
 */
final class JsExecuteRunnable implements Runnable {

    private WebNav webNav;
    private final String js;

    JsExecuteRunnable(WebNav webNav, String js) {
        this.webNav = webNav;
        this.js = js;
    }

    @Override
    public final void run() {
        webNav.mWebView.loadUrl("javascript:" + js);
    }
}
