/*
 * A one-shot receiver for a notification action. It first reports a statistic with code 2 whenever
 * the intent carries an ad id. Then, by the int "type" extra, it launches an installed app (1),
 * installs an APK file (2), or starts downloading an ad built from the extras (3). For every type
 * it then unregisters itself and removes its action from the service's registeredActions, so each
 * registration handles a single broadcast.
 */
package com.talvetro.gamecenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvetro.gamecenter.bean.NotificationInfo;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.lib.util.IntentUtils;

import java.io.File;

final class NotificationActionReceiver extends BroadcastReceiver {

	
	/**
	 * The action string of this notification is the key under which the receiver sits in
	 * registeredActions.
	 */
	private final NotificationInfo info;
	private SkynetService service;
    NotificationActionReceiver(SkynetService service,NotificationInfo info) {
		this.service = service;
    	this.info = info;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {

        // A missing extra gives -1, which falls to the default branch and only does the cleanup.
        final int type = intent.getIntExtra("type", -1);
        final String id=intent.getStringExtra("a_id");
        if(id!=null){
        service.postPushStatistics(context, id, 2);
        }
        String packageName;
        switch (type) {
            case 1:
                packageName = intent.getStringExtra("a_packagename");
                // An empty or missing package name is ignored.
                if (!TextUtils.isEmpty(packageName)) {
                    IntentUtils.launchApp(packageName, context);

                }
                break;
            case 2:
                String apkPath = intent.getStringExtra("a_filename");
                if (!TextUtils.isEmpty(apkPath)) {
                    IntentUtils.installApk(context, new File(apkPath));
                }
                break;
            case 3:
                Ad ad = new Ad();
                ad.packageName = intent.getStringExtra("a_package_name");
                ad.adName = intent.getStringExtra("a_ad_name");
                ad.adUrl = intent.getStringExtra("a_url");
                ad.downloadType = 1;
                ad.id = intent.getStringExtra("a_adid");
                // In this branch the type passed to downloadAd is always 3.
                service.downloadAd(ad, type, 1, null);
                break;
            default:
                break;
        }
        context.unregisterReceiver(this);
        service.registeredActions.remove(info.action);

    }
}
