/*
 * Downloads a resource file. After the base completion handling, a resource marked autoInstall
 * makes DGCInternal show the install dialog for the downloaded file's path. Any other resource
 * needs nothing more.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;

import com.talvetro.download.DownloadThread;
import com.talvetro.gamecenter.resource.ResourceItem;

final class ResourceDownloadTask extends DownloadThread {
    
    private final ResourceItem resource;
    private DGCInternal internal;
    
    ResourceDownloadTask(DGCInternal internal, Activity act, String url, boolean enableCallback, ResourceItem resource) {
        super(act, url, false);
        this.internal = internal;
        this.resource = resource;
    }
    
    @Override
    public void onComplete(String url) {
        
        // The base onComplete runs first, so the file is in place before the install dialog is
        // asked for.
        super.onComplete(url);
        
        if (this.resource.autoInstall) {
            internal.showInstallDialog(this.resource, this.getFile().getPath());
            return;
        }
        
    }
}
