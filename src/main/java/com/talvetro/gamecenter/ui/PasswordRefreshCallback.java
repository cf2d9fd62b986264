/*
 * Finishes the password-update flow after the account is logged in again. On success it calls
 * runDismissTask, closes the dialog and hands the account, game id, open ID and session ID to the
 * dialog's login listener if one is set. On failure it only calls runDismissTask, so the dialog
 * stays open.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.AccountInfo;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class PasswordRefreshCallback implements Callback {

	@Override
	public void onSuccess(Object arg) {
		this.parent.listener.dialog.runDismissTask();
		this.parent.listener.dialog.dismiss();
		// The cast requires an AccountInfo; any other type throws after the dialog has been
		// dismissed.
		AccountInfo info = (AccountInfo) arg;
		if (this.parent.listener.dialog.listener != null) {
			this.parent.listener.dialog.listener.onLogin(this.parent.listener.dialog.account,
					sdk.getGame().id, info.openId, info.sessionId);
		}
	}

	@Override
	public void onFail(AccountError error) {
		this.parent.listener.dialog.runDismissTask();
	}

	PasswordRefreshCallback(UpdatePasswordCallback parent,
			DGCInternal sdk) {
		this.parent = parent;
		this.sdk = sdk;
	}

	private UpdatePasswordCallback parent;
	private final DGCInternal sdk;
}
