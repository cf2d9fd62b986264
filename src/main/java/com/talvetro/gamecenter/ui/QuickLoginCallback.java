package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.LoginResult;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * Stores the id and token, marks logged in, then loads the player. No credentials are passed on.
 */
final class QuickLoginCallback implements Callback {

	@Override
	public void onSuccess(Object result) {
		LoginResult loginResult = (LoginResult) result;
		sdk.saveUserId(loginResult.userId);
		sdk.saveToken(loginResult.token);
		this.sdk.setLoggedIn(true);
		this.sdk.saveLogin(loginResult.userId, loginResult.token);
		this.sdk.loginWithCallback(new QuickLoginListener(this), true, false);
	}

	@Override
	public void onFail(AccountError arg0) {
		this.listener.dialog.showLoginError(arg0);
	}

	final QuickLoginClickListener listener;
	private final DGCInternal sdk;

	QuickLoginCallback(QuickLoginClickListener listener,
			DGCInternal sdk) {
		this.listener = listener;
		this.sdk = sdk;
	}
}
