/*
 * Click handler that rebuilds the chatroom login dialog's login page with buildLoginPage.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class ReturnClickListener implements View.OnClickListener {

	public void onClick(View v) {
		this.dialog.buildLoginPage();
	}

	ReturnClickListener(ChatroomLoginDialog dialog) {
		this.dialog = dialog;
	}

	private ChatroomLoginDialog dialog;
}
