/*
 * Negative-button handler for the JavaScript confirm box. It cancels the page's pending JsResult,
 * so the script's confirm() returns false, and then dismisses the box.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelClickListener implements DialogInterface.OnClickListener {
	JsCancelClickListener(JsDialogChromeClient client, JsResult result) {
		this.result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.result.cancel();
		dialog.dismiss();
	}

	private final JsResult result;
	private JsDialogChromeClient owner;
}
