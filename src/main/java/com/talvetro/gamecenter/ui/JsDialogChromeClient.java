/*
 * Chrome client for the login WebView. It writes page-load progress into a text view and shows
 * JavaScript confirm() prompts as native alert dialogs. The progress text comes from a format
 * string filled with the percentage, and the view is hidden once loading reaches 100. Each confirm
 * prompt gets a positive, a negative and a cancel listener that share one JsResult, and each of
 * them settles that result before the box closes.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.background.DGCInternal;

final class JsDialogChromeClient extends WebChromeClient {
	JsDialogChromeClient(ChatroomLoginDialog dialog,
			TextView progressView, String progressMessageFormat, DGCInternal sdk) {
		this.dialog = dialog;
		this.progressView = progressView;
		this.progressFormat = progressMessageFormat;
		this.sdk = sdk;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		try {
			// The percentage is passed as a string, so 42 becomes "42%" and the format needs a %s
			// slot. A format that rejects a string argument throws, and the catch below shows the
			// bare percentage.
			this.progressView.setText(String.format(this.progressFormat, newProgress + "%"));
		} catch (Exception e) {
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
			this.progressView.setText(newProgress + "%");
		}
		// At 100 or more the progress view is set to GONE, so it no longer takes space in the
		// layout.
		if (newProgress >= 100) {
			this.progressView.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		String tips = sdk.getString("chat_tips");
		new AlertDialog.Builder(dialog.activity).setTitle(tips)
				.setMessage(message)
				.setPositiveButton(sdk.getString("chat_btn_sure"), new JsConfirmClickListener(this, result))
				.setNegativeButton(sdk.getString("chat_cancel"), new JsCancelClickListener(this, result))
				.setOnCancelListener(new JsCancelListener(this, result)).show();
		// Returning true tells the WebView this prompt is handled here. The WebView shows no
		// dialog of its own and waits for the JsResult to be settled by one of the listeners.
		return true;
	}

	private ChatroomLoginDialog dialog;
	private final TextView progressView;
	private final String progressFormat;
	private final DGCInternal sdk;
}
