/*
 * Click handler that returns the chatroom login dialog to its login page through buildLoginPage.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	public void onClick(View v) {
		this.dialog.buildLoginPage();
	}

	CloseClickListener(ChatroomLoginDialog dialog) {
		this.dialog = dialog;
	}

	private ChatroomLoginDialog dialog;
}
