/*
 * Sets a RegisterBackHandler on the dialog before building the modify-account page, so back
 * presses there go to that handler.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class SwitchToModifyAccountClickListener implements View.OnClickListener {

    private ChatroomLoginDialog dialog;

    SwitchToModifyAccountClickListener(ChatroomLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.backHandler = dialog.new RegisterBackHandler();
        dialog.buildModifyAccountPage();
    }
}
