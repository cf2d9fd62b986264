package com.talvetro.lib.parser;

import com.talvetro.gamecenter.resource.ResourceItem;

import org.json.JSONObject;

/** Id 0x92, game/update: {"url", "finishActivities", "autoInstall"}, or null when there is no update. */
final class ResourceItemParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        if (text == null) {
            return null;
        }
        JSONObject o = new JSONObject(text);
        ResourceItem item = new ResourceItem();
        item.url = o.getString("url");
        item.finishActivities = o.optBoolean("finishActivities");
        item.autoInstall = o.optBoolean("autoInstall");
        return item;
    }
}
