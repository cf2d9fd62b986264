/*
 * Reads a ranking array into a list of ScoreEntry in the server's order, each entry holding a
 * player read by PlayerParser.readPlayer and a LeaderboardConfig with only its id and identifier.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.LeaderboardConfig;
import com.talvetro.gamecenter.bean.ScoreEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Id 21, the scores of a leaderboard in rank order (highscores/friends, highscores/global):
 * [{"player": PLAYER, "leaderboard_id", "identifier", "score"}, ...], PLAYER as PlayerParser reads it.
 */
final class ScoresParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONArray array = new JSONArray(text);
        List<ScoreEntry> list = new ArrayList<ScoreEntry>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ScoreEntry entry = new ScoreEntry();
            entry.player = PlayerParser.readPlayer(o.getJSONObject("player"));
            // Only id and identifier are set on this leaderboard; name, description and sortOrder
            // keep LeaderboardConfig's own defaults.
            entry.leaderboard = new LeaderboardConfig();
            entry.leaderboard.id = o.getString("leaderboard_id");
            entry.leaderboard.identifier = o.optString("identifier", null);
            // score is required and is narrowed from double to float.
            entry.score = (float) o.getDouble("score");
            list.add(entry);
        }
        return list;
    }
}
