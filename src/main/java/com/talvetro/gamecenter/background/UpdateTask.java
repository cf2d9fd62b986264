/*
 * Downloads an update APK. On completion it hands the file to the installer through DGCInternal's
 * context, and on error it shows the "update_failed" string as a toast.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;

import com.talvetro.download.DownloadThread;
import com.talvetro.lib.util.IntentUtils;

final class UpdateTask extends DownloadThread {
    
    private UpdateClickListener owner;
    
    UpdateTask(UpdateClickListener owner, Activity act, String url, boolean enableCallback) {
        super(act, url, true);
        this.owner = owner;
    }
    
    @Override
    public void onComplete(String url) {
        IntentUtils.installApk(this.owner.internal.getContext(), this.getFile());
    }
    
    @Override
    protected void onError(String error) {
        this.owner.internal.makeToast(this.owner.internal.getString("update_failed"));
    }
}
