/*
 * Handles the reply to the Renren social login. Success puts the token and secret into the SDK,
 * saves them, and then loads the player with a RenrenLoginListener. Failure shows the error in the
 * dialog.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * Stores the token and secret, marks authorized, then loads the player. No credentials are passed on.
 */
final class RenrenLoginCallback implements Callback {

	@Override
	public void onSuccess(Object result) {
		RegisterResult loginResult = (RegisterResult) result;
		sdk.setAccessToken(loginResult.token);
		sdk.setAccessSecret(loginResult.secret);
		this.sdk.setAuthorized(true);
		this.sdk.saveAccessCredentials(loginResult.token, loginResult.secret);
		// RenrenLoginListener reaches the dialog through this callback's listener field.
		this.sdk.loginWithCallback(new RenrenLoginListener(this), true, false);
	}

	@Override
	public void onFail(AccountError arg0) {
		this.listener.dialog.showLoginError(arg0);
	}

	final RenrenLoginClickListener listener;
	private final DGCInternal sdk;

	RenrenLoginCallback(RenrenLoginClickListener listener,
			DGCInternal sdk) {
		this.listener = listener;
		this.sdk = sdk;
	}
}
