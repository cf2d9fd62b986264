/*
 * Downloads a social-login APK. When the download completes, it starts installing the file and
 * registers PackageAddedReceiver so login continues once the package appears. When the download is
 * cancelled or fails, it finishes the top and host activities. A failure also shows a toast.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.content.IntentFilter;

import com.talvetro.download.DownloadThread;
import com.talvetro.gamecenter.resource.InstallItem;
import com.talvetro.lib.util.IntentUtils;

final class PackageInstallTask extends DownloadThread {
    
    private final InstallItem item;
    private final Activity loginActivity;
    private DGCInternal internal;
    
    PackageInstallTask(DGCInternal internal, Activity activity, String apkUrl, boolean needReDownload, Activity loginActivity, InstallItem item) {
        super(activity, apkUrl, true);
        this.internal = internal;
        this.loginActivity = loginActivity;
        this.item = item;
    }
    
    @Override
    public void onComplete(String url) {
        
        // The install uses loginActivity as its context, not the activity that was passed to the
        // download.
        IntentUtils.installApk(this.loginActivity, this.getFile());
        
        IntentFilter filter = new IntentFilter();
        // PACKAGE_ADDED broadcasts carry the package as a package: URI, so without this data
        // scheme the filter would match none of them.
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        internal.getContext().registerReceiver(new PackageAddedReceiver(this, this.item, this.loginActivity), filter);
    }
    
    @Override
    public void onCancelled() {
        // The base cancel handling runs before the activities are finished.
        super.onCancelled();
        
        Activity current = internal.getTopActivity();
        if (current != null) {
            current.finish();
        }
        
        current = internal.getHostActivity();
        
        if (current != null) {
            current.finish();
        }
    }
    
    @Override
    protected void onError(String error) {
        // The base error handling runs first; both activities are then finished, each only if
        // present, before the toast.
        super.onError(error);
        
        Activity current = internal.getTopActivity();
        if (current != null) {
            current.finish();
        }
        
        current = internal.getHostActivity();
        if (current != null) {
            current.finish();
        }
        
        internal.makeToast("下载失败，请检查网络");
    }
}
