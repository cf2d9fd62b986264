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
        PushResponse r = new PushResponse();
        r.checkpoint = o.optLong("checkpoint");
        r.downloads = new ArrayList<PushDownloadItem>();
        JSONArray list = o.optJSONArray("downloads");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            PushDownloadItem item = new PushDownloadItem();
            item.url = d.optString("url", null);
            item.packageName = d.optString("packageName", null);
            item.expiredTime = d.optLong("expiredTime");
            item.adId = d.optString("adId", null);
            r.downloads.add(item);
        }
        return r;
    }
}
