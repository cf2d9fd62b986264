/*
 * Player-load listener for the plain login path. A loaded player goes to the dialog's
 * onPlayerLoaded with a null credentials map, and a failure is shown through showLoginError.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

final class LoginLibraryListener implements LibraryImpl.PlayerLoadListener {
	LoginLibraryListener(ChatroomLoginDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onLoaded(AccountResult result) {
		this.dialog.onPlayerLoaded(result, null);
	}

	@Override
	public void onFail(AccountError error) {
		this.dialog.showLoginError(error);
	}

	private ChatroomLoginDialog dialog;
}
