/*
 * Cancel button of the exit dialog. It tells the optional delegate that the user chose not to exit
 * by passing false, then dismisses the dialog.
 */
package com.talvetro.gamecenter.background;

import android.view.View;

import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gamecenter.ui.ExitGameDialog;

final class ExitAlertCancelListener implements android.view.View.OnClickListener {
    
    private final ExitGameDialog dialog;
    private DGCInternal internal;
    
    ExitAlertCancelListener(DGCInternal internal, ExitGameDialog dialog) {
        this.internal = internal;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View button) {
        DebugLog.logger.debug("DGCInternal", "setOnCancelBtnClickListener");
        if (internal.delegate != null) {
            internal.delegate.onClickExitGameAlert(false);
        }
        // The delegate is notified first, so it runs while the dialog is still showing.
        dialog.dismiss();
    }
}
