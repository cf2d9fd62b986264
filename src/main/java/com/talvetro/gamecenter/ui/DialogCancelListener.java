package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;

/**
 * Cancelling the web screen's loading dialog leaves the screen.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private WebNav webNav;

    DialogCancelListener(WebNav webNav) {
        this.webNav = webNav;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        webNav.finish();
    }
}
