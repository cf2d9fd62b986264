/*
 * Reads one player or a PlayerList, depending on the flag ParserFactory passes: false for id 22,
 * true for id 20. Its readPlayer is also used by AccountResultParser and ScoresParser for embedded
 * players.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.PlayerList;
import com.talvetro.gamecenter.resource.Player;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Players: id 22 one player (player/info), id 20 a list of them (friends, followers, bilateral).
 * A player is {"id", "nickname", "gender", "birthday" (seconds, absent when unset), "message",
 * "total_friends", "has_password"}.
 */
final class PlayerParser implements ParserFactory.Reader {
    private final boolean list;

    PlayerParser(boolean list) {
        this.list = list;
    }

    @Override
    public Object read(String text) throws Exception {
        // The text must be an object for the single form and an array for the list form; the wrong
        // shape throws.
        if (!list) {
            return readPlayer(new JSONObject(text));
        }
        JSONArray array = new JSONArray(text);
        PlayerList players = new PlayerList();
        for (int i = 0; i < array.length(); i++) {
            players.add(readPlayer(array.getJSONObject(i)));
        }
        return players;
    }

    static Player readPlayer(JSONObject o) throws Exception {
        Player player = new Player();
        player.id = o.getString("id");
        player.nickname = o.optString("nickname", null);
        player.gender = o.optInt("gender");
        // birthday is set only when the key is there, so an unset one leaves the field untouched;
        // the seconds are scaled to milliseconds, so 1000 becomes 1000000.
        if (o.has("birthday")) {
            player.birthday = new Date(o.getLong("birthday") * 1000L);
        }
        player.message = o.optString("message", null);
        player.totalFriends = o.optInt("total_friends");
        player.hasPassword = o.optBoolean("has_password");
        return player;
    }
}
