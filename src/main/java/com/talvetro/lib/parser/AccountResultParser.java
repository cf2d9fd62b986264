package com.talvetro.lib.parser;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.SessionInfo;

import org.json.JSONObject;

/**
 * Id 203: the account of the session, {"player": PLAYER, "session": {"token"}}, PLAYER as
 * PlayerParser reads it.
 */
final class AccountResultParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        AccountResult result = new AccountResult();
        result.player = PlayerParser.readPlayer(json.getJSONObject("player"));
        result.session = new SessionInfo();
        result.session.token = json.getJSONObject("session").getString("token");
        return result;
    }
}
