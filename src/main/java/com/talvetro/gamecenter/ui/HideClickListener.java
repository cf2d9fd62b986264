/*
 * Click handler that rebuilds the chatroom login dialog's login page by calling buildLoginPage.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class HideClickListener implements View.OnClickListener {
	HideClickListener(ChatroomLoginDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View arg0) {
		this.dialog.buildLoginPage();
	}

	private ChatroomLoginDialog dialog;
}
