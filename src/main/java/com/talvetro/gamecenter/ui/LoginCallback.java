package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.LoginResult;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * Same steps as RegisterCallback: store the id and token, mark logged in, then load the player
 * while keeping the typed credentials.
 */
final class LoginCallback implements Callback {

	@Override
	public void onSuccess(Object result) {
		LoginResult loginResult = (LoginResult) result;
		DGCInternal sdk = DGCInternal.getInstance();
		sdk.saveUserId(loginResult.userId);
		sdk.saveToken(loginResult.token);
		this.sdk.setLoggedIn(true);
		this.sdk.saveLogin(loginResult.userId, loginResult.token);
		this.sdk.loginWithCallback(new LoginListener(this, username, password),
				true, false);
	}

	@Override
	public void onFail(AccountError arg0) {
		// Login failures go straight to the dialog's error display.
		this.listener.dialog.showLoginError(arg0);
	}

	final LoginClickListener listener;
	private final DGCInternal sdk;
	private final String username;
	private final String password;

	LoginCallback(LoginClickListener listener,
			DGCInternal sdk, String uname, String pwd) {
		this.listener = listener;
		this.sdk = sdk;
		this.username = uname;
		this.password = pwd;
	}
}
