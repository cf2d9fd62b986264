/*
 * Handles a successful result from the SinaLoginClickListener flow. It stores and saves the
 * returned token and secret, then starts a player load whose SinaLoginListener keeps the typed
 * name and password. A failed result is shown through the click listener's dialog.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * Same steps as RegisterCallback: store the token and secret, mark authorized, then load the player
 * while keeping the typed credentials.
 */
final class SinaLoginCallback implements Callback {

	@Override
	public void onSuccess(Object result) {
		// The cast assumes the success argument is a RegisterResult; any other type throws before
		// anything is stored.
		RegisterResult loginResult = (RegisterResult) result;
		DGCInternal sdk = DGCInternal.getInstance();
		sdk.setAccessToken(loginResult.token);
		sdk.setAccessSecret(loginResult.secret);
		this.sdk.setAuthorized(true);
		this.sdk.saveAccessCredentials(loginResult.token, loginResult.secret);
		// The token and secret are set before loginWithCallback starts. The true and false flags
		// match the ones RegisterCallback passes.
		this.sdk.loginWithCallback(new SinaLoginListener(this, username, password),
				true, false);
	}

	@Override
	public void onFail(AccountError arg0) {
		this.listener.dialog.showLoginError(arg0);
	}

	final SinaLoginClickListener listener;
	private final DGCInternal sdk;
	private final String username;
	private final String password;

	SinaLoginCallback(SinaLoginClickListener listener,
			DGCInternal sdk, String uname, String pwd) {
		this.listener = listener;
		this.sdk = sdk;
		this.username = uname;
		this.password = pwd;
	}
}
