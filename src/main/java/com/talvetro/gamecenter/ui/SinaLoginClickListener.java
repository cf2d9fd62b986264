package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.UnlockAchievementCallback;

/**
 * Sina page login (social type "1"). Both fields must be non-empty after trimming; otherwise a toast is shown and no
 * request is sent.
 */
final class SinaLoginClickListener implements View.OnClickListener {
	SinaLoginClickListener(ChatroomLoginDialog dlg, EditText name,
			EditText pwd) {
		this.dialog = dlg;
		this.usernameInput = name;
		this.passwordInput = pwd;
	}

	public void onClick(View v) {
		DGCInternal sdk = this.dialog.sdk;
		String name = usernameInput.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			this.dialog.showToast(sdk.getString("chat_login_failed_empty"));
		} else {
			dialog.showProgress();
			// RenrenLoginClickListener makes the same call with "2" and its own two fields in place
			// of "1", name and password.
			UnlockAchievementCallback.socialLogin(sdk.getChannelId(), "1", name, pwd,
					sdk.getDeviceIdentifier(), new SinaLoginCallback(this, sdk,
							name, pwd));
		}
	}

	private final EditText usernameInput;
	private final EditText passwordInput;
	ChatroomLoginDialog dialog;
}
