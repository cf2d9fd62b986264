package com.talvetro.lib.parser;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.SessionInfo;

import org.json.JSONObject;

/**
 * Id 203: the account of the session, {"player": {"id", "nickname", "has_password"},
 * "session": {"token"}}.
 */
final class AccountResultParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        JSONObject p = json.getJSONObject("player");
        AccountResult result = new AccountResult();
        result.player = new Player();
        result.player.id = p.getString("id");
        result.player.nickname = p.getString("nickname");
        result.player.hasPassword = p.getBoolean("has_password");
        result.session = new SessionInfo();
        result.session.token = json.getJSONObject("session").getString("token");
        return result;
    }
}
