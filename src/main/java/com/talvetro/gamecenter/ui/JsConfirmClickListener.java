/*
 * Positive-button handler for the JavaScript confirm box. It confirms the pending JsResult, so the
 * page's confirm() call returns true, and then dismisses the box.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmClickListener implements DialogInterface.OnClickListener {
	JsConfirmClickListener(JsDialogChromeClient client, JsResult result) {
		this.result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.result.confirm();
		dialog.dismiss();
	}

	private final JsResult result;
	private JsDialogChromeClient owner;
}
