/*
 * Handles a confirm box that is cancelled without a button press, such as by the back key. It
 * cancels the pending JsResult, so the page's confirm() returns false.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelListener implements DialogInterface.OnCancelListener {
	JsCancelListener(JsDialogChromeClient client, JsResult result) {
		this.result = result;
	}

	public void onCancel(DialogInterface dialog) {
		this.result.cancel();
		dialog.dismiss();
	}

	private final JsResult result;
	private JsDialogChromeClient owner;
}
