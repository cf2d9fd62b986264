package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.AccountInfo;

import org.json.JSONObject;

/** Id 201: the game's open id and session of the player, {"open_id", "session_id"}. */
final class AccountInfoParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        AccountInfo info = new AccountInfo();
        info.openId = json.getString("open_id");
        info.sessionId = json.getString("session_id");
        return info;
    }
}
