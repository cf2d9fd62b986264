package com.talvetro.gamecenter.resource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** A logged-in account: the player and the session. */
public class AccountResult {
    public Player player;
    public SessionInfo session;

    /** The account's fields as the web pages read them. */
    public JSONObject generate() throws JSONException, IOException {
        JSONObject json = new JSONObject();
        if (player != null) {
            json.put("player_id", player.id);
            json.put("nickname", player.nickname);
        }
        if (session != null) {
            json.put("token", session.token);
        }
        return json;
    }
}
