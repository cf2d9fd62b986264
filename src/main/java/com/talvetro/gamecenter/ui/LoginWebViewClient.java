/*
 * Runs the web-based social login in the dialog's WebView by watching the URLs the page tries to
 * open. An auth callback URL is rewritten to the configured redirect page and loaded in the same
 * WebView. A result URL carries a status and a URL-encoded JSON payload, and it ends the flow: the
 * code either passes token_key and token_secret to doLogin or shows the server's message and
 * returns to the login page. Load errors and malformed results also toast and call buildLoginPage.
 */
package com.talvetro.gamecenter.ui;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

final class LoginWebViewClient extends WebViewClient {
	LoginWebViewClient(ChatroomLoginDialog dialog, DGCInternal sdk,
			WebView webView) {
		this.dialog = dialog;
		this.sdk = sdk;
		this.webView = webView;
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		if (AppConfig.debugEnabled) {
			Log.d("ChatroomLoginDialog", "onReceivedSslError:" + error.toString());
		}
		// Every SSL error cancels the load, so the page is never shown over a failing certificate.
		handler.cancel();
	}

	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Each load error toasts the connection-failure text with the WebView's description, then
		// rebuilds the login page.
		super.onReceivedError(view, errorCode, description, failingUrl);
		dialog.showToast(sdk.getString("chat_conn_fail") + ", "
				+ description);
		dialog.buildLoginPage();
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.logger.d("ChatroomLoginDialog", "before " + url);
		if ((url != null)
				&& (url.startsWith("auth://tauth.qq.com/tencentsns/callback"))) {
			// Redirect the QQ auth callback to the configured handler page
			url = url.replace("auth://tauth.qq.com/tencentsns/callback",
					AppConfig.tencentRedirectUrl).replace("#", "");
			// The rewritten URL is loaded here and the method returns true, so the WebView never
			// tries the custom-scheme URL itself. Every "#" is removed, so "...callback#a=1"
			// becomes the redirect URL followed directly by "a=1".
			this.webView.loadUrl(url);
			DebugLog.logger.d("ChatroomLoginDialog", "after " + url);
		} else if ((url != null) && (url.startsWith("skynet://sns/tencent"))) {
			// Result URL: "<status>|<url-encoded JSON payload>"
			String[] params = url.split("\\|");
			// The length check rejects a result with no "|" and one with more than one "|"; for
			// example "ok|a|b" splits into three parts and fails.
			if ((params == null) || (params.length != 2)) {
				dialog.showToast(sdk.getString("chat_login_fail") + ", "
						+ sdk.getString("chat_service_error"));
				dialog.buildLoginPage();
			} else {
				try {
					// The test runs on the status part only, so a payload holding "ok" still
					// takes the failure branch.
					if (params[0].contains("ok")) {
						// The payload is decoded and parsed once for each key. If either key is
						// missing, getString throws and the catch below handles it.
						String tokenKey = new JSONObject(
								URLDecoder.decode(params[1]))
								.getString("token_key");
						String tokenSecret = new JSONObject(
								URLDecoder.decode(params[1]))
								.getString("token_secret");
						dialog.doLogin(tokenKey, tokenSecret);
					} else {
						String jsonData = params[1];
						// The server writes Unicode escapes as "/u". They are turned into
						// backslash-u so that unescapeUnicode can convert them to characters.
						String msg = new JSONObject(URLDecoder.decode(jsonData))
								.getString("msg").replace("/u", "\\u");
						msg = StringUtil.unescapeUnicode(msg);
						DGCInternal.getInstance().makeToast(
								sdk.getString("chat_login_fail") + ", " + msg);
						dialog.buildLoginPage();
					}
				} catch (Exception e) {
					// Any decoding or JSON failure, including a missing msg, is reported as a
					// service error and returns to the login page.
					if (AppConfig.debugEnabled) {
						Log.e("ChatroomLoginDialog", "", e);
					}
					dialog.showToast(sdk.getString("chat_login_fail") + ", "
							+ sdk.getString("chat_service_error"));
					dialog.buildLoginPage();
				}
			}
		} else {
			// Any other URL keeps the default handling, which lets the WebView load it normally.
			return super.shouldOverrideUrlLoading(view, url);
		}
		return true;
	}

	private ChatroomLoginDialog dialog;
	private final DGCInternal sdk;
	private final WebView webView;
}
