package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.gamecenter.config.AppConfig;

final class QqLoginClickListener implements View.OnClickListener {

    private ChatroomLoginDialog dialog;

    QqLoginClickListener(ChatroomLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The QQ page loads the sign-in page named by the setting; back returns to the login page.
        dialog.url = AppConfig.qqLoginUrl;
        dialog.backHandler = dialog.new LoginBackHandler();
        dialog.buildQqLoginPage();
    }
}
