/*
 * Builds and shows an AlertDialog on the given activity with a fixed message. The positive button
 * goes to InstallConfirmListener and the negative button to InstallCancelListener. Because it
 * creates and shows a dialog, it has to run on the UI thread.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.app.AlertDialog;

import com.talvetro.gamecenter.resource.InstallItem;

final class InstallPromptRunnable implements Runnable {
    
    final private Activity activity;
    final private InstallItem item;
    /**
     * Left package-private because both button listeners reach DGCInternal through owner.internal.
     */
    DGCInternal internal;
    
    InstallPromptRunnable(DGCInternal internal, Activity activity, InstallItem item) {
        this.internal = internal;
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void run() {
        AlertDialog.Builder promptDialog = new AlertDialog.Builder(this.activity);
        promptDialog.setMessage("必须先下载安装包，安装之后才能登陆，请单击安装");
        promptDialog.setPositiveButton("安装", new InstallConfirmListener(this, activity, item));
        promptDialog.setNegativeButton("退出", new InstallCancelListener(this));
        promptDialog.show();
    }
}
