/*
 * Listens for package-added broadcasts after PackageInstallTask has launched an APK install. It
 * turns the broadcast data into a package name. If that name belongs to the install item and the
 * package has the social login activity, it starts AgencyActivity with the social type and package
 * name, then unregisters itself.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetro.gamecenter.resource.InstallItem;
import com.talvetro.gamecenter.ui.AgencyActivity;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.lib.util.IntentUtils;

final class PackageAddedReceiver extends BroadcastReceiver {
    
    private final InstallItem item;
    
    private final Activity activity;
    private PackageInstallTask owner;
    
    PackageAddedReceiver(PackageInstallTask owner, InstallItem item, Activity activity) {
        this.item = item;
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // For example, "package:com.example.app" becomes "com.example.app".
        String packageName = intent.getDataString().replace("package:", "");
        if (this.item.packages.contains(packageName)) {
            if (IntentUtils.hasActivity(this.activity, packageName, "com.talvetro.sociallogin.LoginActivity")) {
                Intent loginIntent = new Intent(this.activity, AgencyActivity.class);
                loginIntent.putExtra("social_type", this.item.socialType);
                loginIntent.putExtra("target_packge", packageName);
                this.activity.startActivity(loginIntent);
                DebugLog.logger.debug("XX", "Package Added, start activity");
                // Unregistering happens only on a match. Unrelated installs, or a package without
                // the login activity, leave the receiver registered for later broadcasts.
                DGCInternal.getInstance().getContext().unregisterReceiver(this);
            }
        }
    }
}
