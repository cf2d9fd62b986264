/*
 * When a package is installed, looks it up among the records that DownloadCompleteTask placed in
 * pendingItems. A record of any type other than 2 records an install statistic: 5 for type 1, 6
 * otherwise. A type 2 record instead reads pid, cid and aid from its JSON extras and sends them
 * through updateCheckpoint. Entries are not removed from the map here.
 */
package com.talvetro.gamecenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.ui.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

final class PackageAddedReceiver extends BroadcastReceiver {

private SkynetService service;
PackageAddedReceiver(SkynetService service){
	this.service = service;
}
	@Override
	public final void onReceive(Context context, Intent intent) {
		DebugLog.logger.verbose("SkynetService", "package added");
		// The data string looks like "package:com.example.game"; stripping the scheme leaves the
		// package name used as the map key.
		String packageName = intent.getDataString().replace("package:", "");
		if (service.pendingItems.containsKey(packageName)) {
			SkynetDatabase.DownloadRecord record = (SkynetDatabase.DownloadRecord) service.pendingItems.get(packageName);
			if (record != null) {
				if (record.type != 2) {
					service.recordStatistics(record.type, record.adId,
							record.type == 1 ? 5 : 6, record.extras);
				} else {
					String extras = record.extras;
					try {
						JSONObject obj = new JSONObject(extras);
						String pid = obj.getString("pid");
						String cid = obj.getString("cid");
						String aid = obj.getString("aid");
						service.updateCheckpoint(cid, aid, pid);
					} catch (JSONException e) {
						if (AppConfig.debugEnabled) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

}
