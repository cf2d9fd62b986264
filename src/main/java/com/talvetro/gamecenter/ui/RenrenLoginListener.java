/*
 * Player-load listener at the end of the RenrenLoginClickListener flow. It reaches the dialog
 * through the callback's listener and passes the loaded player with a null credentials map, or
 * shows the load error.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

final class RenrenLoginListener implements LibraryImpl.PlayerLoadListener {

	@Override
	public void onFail(AccountError error) {
		callback.listener.dialog.showLoginError(error);
	}

	@Override
	public void onLoaded(AccountResult result) {
		callback.listener.dialog.onPlayerLoaded(result, null);
	}

	private RenrenLoginCallback callback;

	RenrenLoginListener(RenrenLoginCallback loginCallback) {
		this.callback = loginCallback;
	}
}
