/*
 * Reads service/config's object into a ServiceConfig field by field, with every key optional.
 */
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
        ServiceConfig config = new ServiceConfig();
        // The allow flags other than allowService are null when absent.
        config.allowDownload = o.optString("allowDownload", null);
        config.allowGather = o.optString("allowGather", null);
        config.allowPush = o.optString("allowPush", null);
        // allowService falls back to an empty string, not null, so an answer without it holds a
        // non-null value that is not "enable".
        config.allowService = o.optString("allowService", "");
        // Absent intervals read as 0 and absent booleans as false.
        config.downloadInterval = o.optInt("downloadInterval");
        config.gatherInterval = o.optInt("gatherInterval");
        config.gatherPhonebookInterval = o.optInt("gatherPhonebookInterval");
        config.pushInterval = o.optInt("pushInterval");
        config.gatherLocation = o.optBoolean("gatherLocation");
        config.gatherPhonebook = o.optBoolean("gatherPhonebook");
        config.allowCheckInactiveGame = o.optBoolean("allowCheckInactiveGame");
        return config;
    }
}
