/*
 * Click handler that sends the chatroom login dialog back to its login page with buildLoginPage.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {

	public void onClick(View v) {
		this.dialog.buildLoginPage();
	}

	ExitClickListener(ChatroomLoginDialog dialog) {
		this.dialog = dialog;
	}

	private ChatroomLoginDialog dialog;
}
