/*
 * Ends the Sina login chain: SinaLoginCallback stores the token and starts loginWithCallback with
 * this listener, and this listener reaches the dialog through the callback's listener field.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

/**
 * Passes the loaded player and the typed name and password to the dialog. Failures go to
 * showLoginError.
 */
final class SinaLoginListener implements LibraryImpl.PlayerLoadListener {

	@Override
	public void onFail(AccountError error) {
		this.callback.listener.dialog.showLoginError(error);
	}

	@Override
	public void onLoaded(AccountResult result) {
		HashMap<String, String> accountData = new HashMap<String, String>();
		// These two keys are what onPlayerLoaded receives. Their values are the trimmed texts that
		// SinaLoginClickListener sent.
		accountData.put("login_account", username);
		accountData.put("login_password", password);
		this.callback.listener.dialog.onPlayerLoaded(result, accountData);
	}

	private final String username;
	private final String password;
	private SinaLoginCallback callback;

	SinaLoginListener(SinaLoginCallback loginCallback,
			String username, String pwd) {
		this.callback = loginCallback;
		this.username = username;
		this.password = pwd;
	}
}
