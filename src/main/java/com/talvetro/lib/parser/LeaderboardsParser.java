/*
 * Turns the game's leaderboard array into a list of LeaderboardConfig, in the array's order, for
 * id 10.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.LeaderboardConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Id 10, the game's leaderboards: [{"id", "identifier", "name", "description", "sort_order"}, ...],
 * sort_order 0 ranking higher scores first.
 */
final class LeaderboardsParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONArray array = new JSONArray(text);
        List<LeaderboardConfig> list = new ArrayList<LeaderboardConfig>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            LeaderboardConfig board = new LeaderboardConfig();
            // id and identifier are required, so one incomplete entry fails the whole list; a
            // missing sort_order reads as 0, the higher-first order, and missing texts as null.
            board.id = o.getString("id");
            board.identifier = o.getString("identifier");
            board.name = o.optString("name", null);
            board.description = o.optString("description", null);
            board.sortOrder = o.optInt("sort_order");
            list.add(board);
        }
        return list;
    }
}
