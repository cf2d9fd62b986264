/*
 * Reads the promotion answers of ids 0x8A and 0x87 into one Ads object, holding its currentAd and
 * a list of Ad built field by field from the "ads" array; ParserFactory maps both ids to this one
 * reader.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.resource.Ads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad lists of promotion/banners (0x8A) and promotion/popup_banners (0x87):
 * {"currentAd": ID, "ads": [AD, ...]}, each AD with the keys of Ad's fields; an ad without showTime
 * stays up (-1).
 */
final class AdsParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        Ads result = new Ads();
        result.currentAd = json.optString("currentAd", null);
        result.ads = new ArrayList<Ad>();
        // A missing "ads" key leaves result.ads an empty list rather than null, because the loop's
        // test checks list before reading its length.
        JSONArray list = json.optJSONArray("ads");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Each element must be an object; anything else throws and fails the whole answer.
            JSONObject o = list.getJSONObject(i);
            Ad ad = new Ad();
            ad.id = o.optString("id", null);
            ad.packageName = o.optString("packageName", null);
            ad.imageUrl = o.optString("imageUrl", null);
            ad.iconUrl = o.optString("iconUrl", null);
            ad.adName = o.optString("adName", null);
            ad.adTitle = o.optString("adTitle", null);
            ad.adDesc = o.optString("adDesc", null);
            ad.adUrl = o.optString("adUrl", null);
            // Absent numbers read as 0, absent flags as false and absent strings as null.
            ad.timeout = o.optInt("timeout");
            ad.percentage = o.optInt("percentage");
            ad.show_tips = o.optBoolean("show_tips");
            ad.adType = o.optInt("adType");
            ad.type = o.optInt("type");
            ad.downloadType = o.optInt("downloadType");
            ad.autoDownload = o.optBoolean("autoDownload");
            ad.img_size = o.optString("img_size", null);
            ad.adMatrix = o.optString("adMatrix", null);
            ad.fullScreen = o.optBoolean("fullScreen");
            ad.position = o.optString("position", null);
            ad.adInterval = o.optInt("adInterval");
            // showTime alone has a default other than 0, so an answer without it gives -1.
            ad.showTime = o.optInt("showTime", -1);
            result.ads.add(ad);
        }
        return result;
    }
}
