/*
 * Runnable that makes the login dialog cancelable again and hides its root frame, skipping the
 * hide when that frame is null.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class DismissDialogRunnable implements Runnable {

    private ChatroomLoginDialog dialog;

    DismissDialogRunnable(ChatroomLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.setCancelable(true);
        if (dialog.rootFrame != null)
            dialog.rootFrame.setVisibility(View.GONE);
    }
}
