/*
 * Handles the result of a password update. On success it toasts, then logs in again with the
 * current player's id and the dialog's account through a PasswordRefreshCallback, which closes the
 * dialog and reports the login. On failure it calls runDismissTask and toasts the SDK's error
 * message.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.UnlockAchievementCallback;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class UpdatePasswordCallback implements Callback {

	@Override
	public void onSuccess(Object arg) {
		listener.dialog.showToast("更新密码成功");
		String userId = sdk.getCurrentPlayer().id;
		UnlockAchievementCallback.loginWithOpenId(userId, listener.dialog.account,
				new PasswordRefreshCallback(this, sdk));
	}

	@Override
	public void onFail(AccountError error) {
		listener.dialog.runDismissTask();
		listener.dialog.showToast("更新密码失败, " + sdk.getErrorMessage(error));
	}

	final SaveAccountClickListener listener;
	private final DGCInternal sdk;

	UpdatePasswordCallback(SaveAccountClickListener listener,
			DGCInternal sdk) {
		this.listener = listener;
		this.sdk = sdk;
	}
}
