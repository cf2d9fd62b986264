/*
 * Ends registration once the new player loads. The registered name and password go to
 * onPlayerLoaded under the keys login_account and login_password, so the dialog gets the
 * credentials the user typed. A load failure goes to showLoginError through the RegisterCallback's
 * click listener.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class RegisterLoginListener implements LibraryImpl.PlayerLoadListener {

	@Override
	public void onFail(AccountError error) {
		this.callback.listener.dialog.showLoginError(error);
	}

	@Override
	public void onLoaded(AccountResult result) {
		HashMap<String, String> accountData = new HashMap<String, String>();
		accountData.put("login_account", username);
		accountData.put("login_password", password);
		this.callback.listener.dialog.onPlayerLoaded(result, accountData);
	}

	private final String username;
	private final String password;
	private RegisterCallback callback;

	RegisterLoginListener(RegisterCallback callback,
			String uname, String pwd) {
		this.callback = callback;
		this.username = uname;
		this.password = pwd;
	}
}
