/*
 * Exit button. It finishes the top activity, then the host activity if that is a different one,
 * then dismisses the dialog.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.view.View;

import com.talvetro.widget.dialog.base.Dismissible;

final class ExitClickListener implements View.OnClickListener {
    
    private final Dismissible dialog;
    private DGCInternal internal;
    
    ExitClickListener(DGCInternal internal, Dismissible dialog) {
        this.internal = internal;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View button) {
        this.internal.getTopActivity().finish();
        Activity current = this.internal.getHostActivity();
        
        // The identity check keeps the same activity from being finished twice when the host is
        // also the top activity.
        if ((current != null) && (current != this.internal.getTopActivity())) {
            current.finish();
        }
        // Dismiss errors are ignored, so a failure after the activities are finished cannot break
        // the click.
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
