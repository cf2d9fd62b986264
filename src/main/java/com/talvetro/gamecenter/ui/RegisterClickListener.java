/*
 * Checks the registration form and, when every check passes, shows the progress overlay and calls
 * registerAccount with a RegisterCallback that carries the name and password forward. The checks
 * run in order and only the first failure is toasted: an empty name or password, then the name
 * pattern, then a password mismatch, then the password length.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.UnlockAchievementCallback;

final class RegisterClickListener implements View.OnClickListener {
	RegisterClickListener(ChatroomLoginDialog dialog, EditText name,
			EditText pwd, EditText verify) {
		this.dialog = dialog;
		this.usernameInput = name;
		this.passwordInput = pwd;
		this.confirmInput = verify;
	}

	public void onClick(View arg0) {
		DGCInternal sdk = DGCInternal.getInstance();
		String userName = usernameInput.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();
		String pwd2 = confirmInput.getText().toString().trim();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
			this.dialog
					.showToast(sdk.getString("chat_login_failed_empty"));
		} else if (!userName.matches("[a-zA-Z][a-zA-Z0-9]{5,31}")) {
			dialog.showToast(sdk
					.getString("chat_register_username_invalid"));
		} else if (!pwd.equals(pwd2)) {
			dialog.showToast(sdk
					.getString("chat_register_password_not_equal"));
		} else if ((pwd.length() < 6) || (pwd.length() > 32)) {
			dialog.showToast(sdk
					.getString("chat_register_password_invalid"));
		} else {
			this.dialog.showProgress();
			UnlockAchievementCallback.registerAccount(userName, pwd, new RegisterCallback(this,
					sdk, userName, pwd));
		}
	}

	private final EditText usernameInput;
	private final EditText passwordInput;
	private final EditText confirmInput;
	ChatroomLoginDialog dialog;
}
