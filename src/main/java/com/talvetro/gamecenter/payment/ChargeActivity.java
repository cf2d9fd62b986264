package com.talvetro.gamecenter.payment;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.talvetro.gamecenter.ui.WebNav;

/** The charge screen: the server's charge page for one order, in the SDK's web screen. */
public class ChargeActivity extends WebNav {

    static final String EXTRA_ORDER_ID = "order_id";

    private WebView webView;

    @Override
    protected View initCustomView() {
        webView = new WebView(this);
        return webView;
    }

    @Override
    protected WebView initWebView() {
        return webView;
    }

    @Override
    protected String initEntrance() {
        return "payment/charge?order_id=" + Uri.encode(getIntent().getStringExtra(EXTRA_ORDER_ID));
    }

    @Override
    protected String initJavaNativeInterface() {
        return "DGCNative";
    }
}
