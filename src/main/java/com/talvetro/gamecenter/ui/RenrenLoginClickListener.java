/*
 * Reads and trims the page's name and password, and toasts if either is empty. Otherwise it shows
 * the progress overlay and calls socialLogin with the channel id, the device identifier and a
 * RenrenLoginCallback built on this listener.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.UnlockAchievementCallback;

/**
 * Renren page login: the page's name and password go to social login with social type "2".
 */
final class RenrenLoginClickListener implements View.OnClickListener {
	RenrenLoginClickListener(ChatroomLoginDialog dlg, EditText name,
			EditText pwd) {
		this.dialog = dlg;
		this.usernameInput = name;
		this.passwordInput = pwd;
	}

	public void onClick(View v) {
		// The SDK is taken from the dialog rather than from DGCInternal.getInstance(), which the
		// register path uses.
		DGCInternal sdk = this.dialog.sdk;
		String name = usernameInput.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			this.dialog.showToast(sdk.getString("chat_login_failed_empty"));
		} else {
			dialog.showProgress();
			UnlockAchievementCallback.socialLogin(sdk.getChannelId(), "2", name,
					pwd, sdk.getDeviceIdentifier(), new RenrenLoginCallback(
							this, sdk));
		}
	}

	private final EditText usernameInput;
	private final EditText passwordInput;
	/**
	 * Package-visible so that RenrenLoginListener can reach the dialog through the callback chain.
	 */
	ChatroomLoginDialog dialog;
}
