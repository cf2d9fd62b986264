/*
 * Finishes the account-update flow after the account is logged in again. On success it calls the
 * dialog's runDismissTask, closes the dialog and passes the account, game id, open ID and session
 * ID to the dialog's login listener. On failure it only calls runDismissTask, so the dialog stays
 * open.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.AccountInfo;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class AccountRefreshCallback implements Callback {

	@Override
	public void onSuccess(Object arg) {
		this.parent.listener.dialog.runDismissTask();
		this.parent.listener.dialog.dismiss();
		// The cast assumes the success argument is an AccountInfo; any other type throws
		// ClassCastException after the dialog is already dismissed.
		AccountInfo info = (AccountInfo) arg;
		// With no listener set, the dialog still closes but no login is reported.
		if (this.parent.listener.dialog.listener != null) {
			this.parent.listener.dialog.listener.onLogin(this.parent.listener.dialog.account,
					sdk.getGame().id, info.openId, info.sessionId);
		}
	}

	@Override
	public void onFail(AccountError error) {
		this.parent.listener.dialog.runDismissTask();
	}

	AccountRefreshCallback(UpdateAccountCallback parent,
			DGCInternal sdk) {
		this.parent = parent;
		this.sdk = sdk;
	}

	private UpdateAccountCallback parent;
	private final DGCInternal sdk;
}
