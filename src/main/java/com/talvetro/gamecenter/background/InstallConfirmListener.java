/*
 * Positive button of the install prompt. It ignores the dialog and button index and hands the
 * activity and install item captured by InstallPromptRunnable to DGCInternal.startSocialLogin.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.content.DialogInterface;

import com.talvetro.gamecenter.resource.InstallItem;

final class InstallConfirmListener implements DialogInterface.OnClickListener {
    
    private final Activity activity;
    private final InstallItem item;
    private InstallPromptRunnable owner;
    
    InstallConfirmListener(InstallPromptRunnable owner, Activity activity, InstallItem item) {
        this.owner = owner;
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.internal.startSocialLogin(this.activity, this.item);
    }
}
