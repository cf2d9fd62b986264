package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

/**
 * On success it stores the token and secret and marks the session authorized, then loads the player.
 * The name and password go on to the dialog.
 */
final class RegisterCallback implements Callback {

	@Override
	public void onSuccess(Object result) {
		RegisterResult regResult = (RegisterResult) result;
		// The token and secret are stored before the player load starts.
		sdk.setAccessToken(regResult.token);
		sdk.setAccessSecret(regResult.secret);
		sdk.setAuthorized(true);
		sdk.saveAccessCredentials(regResult.token, regResult.secret);
		sdk.loginWithCallback(new RegisterLoginListener(this, username,
				password), true, false);
	}

	@Override
	public void onFail(AccountError arg0) {
		this.listener.dialog.showLoginError(arg0);
	}

	final RegisterClickListener listener;
	private final DGCInternal sdk;
	private final String username;
	private final String password;

	RegisterCallback(RegisterClickListener listener,
			DGCInternal sdk, String uname, String pwd) {
		this.listener = listener;
		this.sdk = sdk;
		this.username = uname;
		this.password = pwd;
	}
}
