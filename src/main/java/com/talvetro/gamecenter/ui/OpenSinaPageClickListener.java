package com.talvetro.gamecenter.ui;

import android.view.View;

final class OpenSinaPageClickListener implements View.OnClickListener {

    private ChatroomLoginDialog dialog;

    OpenSinaPageClickListener(ChatroomLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The back handler is set before the Sina page opens, so a back press returns to the login page.
        dialog.backHandler = dialog.new SinaBackHandler();
        dialog.buildSinaLoginPage();
    }
}
