package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.ServiceConfig;

import org.json.JSONObject;

/**
 * The download service's config (service/config, 0x90): the server's settings under the keys of
 * ServiceConfig's fields; allowService "enable" keeps the service running.
 */
final class ServiceConfigParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject o = new JSONObject(text);
        ServiceConfig c = new ServiceConfig();
        c.allowDownload = o.optString("allowDownload", null);
        c.allowGather = o.optString("allowGather", null);
        c.allowPush = o.optString("allowPush", null);
        c.allowService = o.optString("allowService", "");
        c.downloadInterval = o.optInt("downloadInterval");
        c.gatherInterval = o.optInt("gatherInterval");
        c.gatherPhonebookInterval = o.optInt("gatherPhonebookInterval");
        c.pushInterval = o.optInt("pushInterval");
        c.gatherLocation = o.optBoolean("gatherLocation");
        c.gatherPhonebook = o.optBoolean("gatherPhonebook");
        c.allowCheckInactiveGame = o.optBoolean("allowCheckInactiveGame");
        return c;
    }
}
