/*
 * Reads the game's integral type from paymentintegral's object; a missing or non-numeric "type"
 * throws instead of defaulting to 0.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.IntegralInfo;

import org.json.JSONObject;

/** Id 208, paymentintegral: {"type"}, the game's integral type. */
final class IntegralInfoParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        IntegralInfo info = new IntegralInfo();
        info.type = new JSONObject(text).getInt("type");
        return info;
    }
}
