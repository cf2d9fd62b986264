package com.talvetro.gamecenter.ui;

import android.view.View;

final class OpenRenrenPageClickListener implements View.OnClickListener {

    private ChatroomLoginDialog dialog;

    OpenRenrenPageClickListener(ChatroomLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The back handler is set before the Renren page opens, so a back press returns to the
        // login page.
        dialog.backHandler = dialog.new LoginBackHandler();
        dialog.buildRenrenLoginPage();
    }
}
