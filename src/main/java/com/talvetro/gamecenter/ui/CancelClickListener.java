/*
 * Click handler that returns the chatroom login dialog to its login page by calling
 * buildLoginPage.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	public void onClick(View v) {
		this.dialog.buildLoginPage();
	}

	CancelClickListener(ChatroomLoginDialog dialog) {
		this.dialog = dialog;
	}

	private ChatroomLoginDialog dialog;
}
