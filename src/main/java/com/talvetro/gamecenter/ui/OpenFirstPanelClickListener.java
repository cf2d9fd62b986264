package com.talvetro.gamecenter.ui;

import android.view.View;

final class OpenFirstPanelClickListener implements View.OnClickListener {

    private ChatroomLoginDialog dialog;

    OpenFirstPanelClickListener(ChatroomLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The back handler is set before the panel opens, so a back press maps to the first panel.
        dialog.backHandler = dialog.new SinaBackHandler();
        dialog.buildSinaLoginPage();
    }
}
