/*
 * Negative button of the install prompt. It finishes the top activity and then the host activity,
 * skipping either one that is null, so declining the install leaves the game.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {
    
    private InstallPromptRunnable owner;
    
    InstallCancelListener(InstallPromptRunnable owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity current = owner.internal.getTopActivity();
        if (current != null) {
            current.finish();
        }
        current = owner.internal.getHostActivity();
        if (current != null) {
            current.finish();
        }
    }
}
