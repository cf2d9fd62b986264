package com.talvetro.gamecenter.ui;

import android.view.View;

final class OpenSecondPanelClickListener implements View.OnClickListener {

    private ChatroomLoginDialog dialog;

    OpenSecondPanelClickListener(ChatroomLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The back handler is set before the panel opens, so a back press maps to the second
        // panel.
        dialog.backHandler = dialog.new LoginBackHandler();
        dialog.buildRenrenLoginPage();
    }
}
