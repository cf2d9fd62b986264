/*
 * Reads service/push's answer into a PushResponse: its checkpoint and a list of PushDownloadItem,
 * one per element of "downloads".
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.PushDownloadItem;
import com.talvetro.gamecenter.bean.PushResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service's push answer (service/push, 0x91): {"downloads": [{"url", "packageName",
 * "expiredTime" (s), "adId"}, ...], "checkpoint": N}.
 */
final class PushResponseParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject o = new JSONObject(text);
        PushResponse response = new PushResponse();
        // A missing checkpoint reads as 0.
        response.checkpoint = o.optLong("checkpoint");
        response.downloads = new ArrayList<PushDownloadItem>();
        JSONArray list = o.optJSONArray("downloads");
        // Without a "downloads" array the loop runs no times, leaving an empty list, never null;
        // within an entry every key is optional, strings falling back to null and expiredTime to
        // 0.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject download = list.getJSONObject(i);
            PushDownloadItem item = new PushDownloadItem();
            item.url = download.optString("url", null);
            item.packageName = download.optString("packageName", null);
            item.expiredTime = download.optLong("expiredTime");
            item.adId = download.optString("adId", null);
            response.downloads.add(item);
        }
        return response;
    }
}
