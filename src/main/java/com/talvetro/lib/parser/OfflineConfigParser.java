package com.talvetro.lib.parser;

import com.talvetro.gc.offline.OfflineConfig;

/** Id 131, the offline config's XML text (the asset, its copy, or offline/config's data). */
final class OfflineConfigParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        return OfflineConfig.parse(text);
    }
}
