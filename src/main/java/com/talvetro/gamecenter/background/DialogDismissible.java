package com.talvetro.gamecenter.background;

import android.app.Dialog;

import com.talvetro.widget.dialog.base.Dismissible;

/**
 * A platform dialog as the Dismissible its buttons' listeners close.
 */
final class DialogDismissible implements Dismissible {

    private final Dialog dialog;

    DialogDismissible(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
