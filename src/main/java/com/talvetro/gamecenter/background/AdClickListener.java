/*
 * Handles a click on an ad in the exit dialog. If the advertised package is already installed, the
 * app is launched. Otherwise a download broadcast is sent for it, a toast names the ad, and the
 * dialog is dismissed.
 */
package com.talvetro.gamecenter.background;

import android.view.View;

import com.talvetro.gamecenter.ads.AdHelper;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gamecenter.ui.ExitGameDialog;
import com.talvetro.lib.util.IntentUtils;

final class AdClickListener implements android.view.View.OnClickListener {
    
    private DGCInternal internal;
    
    private final Ad ad;
    
    private final ExitGameDialog dialog;
    
    AdClickListener(DGCInternal internal, Ad ad, ExitGameDialog dialog) {
        this.internal = internal;
        this.ad = ad;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View button) {
        // When the package is installed, the only action is the launch; the dialog stays open in
        // this branch.
        if (IntentUtils.isAppInstalled(internal.getContext(), ad.packageName)) {
            
            IntentUtils.launchApp(ad.packageName, internal.getContext());
            
        } else {
            // These writes change the shared Ad object itself, so anything that reads this Ad
            // later sees type 4 and downloadType 1.
            ad.type = 4;
            DebugLog.logger.debug("DGCInternal", "后台配置WIFI状态默认下载");
            ad.downloadType = 1;
            
            // When no game or player is loaded, null is passed in place of the id, so a missing
            // game or player does not throw here.
            AdHelper.sendAdDownloadBroadcast(ad, internal.getContext(), AppConfig.downloadSource, internal.getChannelId(),
                    internal.getGame() != null ? internal.getGame().id : null, internal.getCurrentPlayer() != null ? internal.getCurrentPlayer().id : null, false);
            
            internal.makeToast(String.format(internal.getString("AD_CLICK_TOAST"), ad.adName));
            dialog.dismiss();
        }
    }
    
}
