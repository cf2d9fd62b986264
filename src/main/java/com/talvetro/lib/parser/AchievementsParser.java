/*
 * Turns the JSON array of a game's achievements into a list of AchievementInfo, one per element
 * and in the array's order, for parser id 19 of ParserFactory.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.AchievementInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Id 19, the game's achievements: [{"id", "identifier", "name", "description", "points",
 * "hidden"}, ...], identifier being the game's local name of the achievement.
 */
final class AchievementsParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONArray array = new JSONArray(text);
        List<AchievementInfo> list = new ArrayList<AchievementInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            AchievementInfo info = new AchievementInfo();
            // id and identifier are required: a missing one throws and fails the whole list rather
            // than skipping the entry, while name and description fall back to null, points to 0
            // and hidden to false.
            info.id = o.getString("id");
            info.identifier = o.getString("identifier");
            info.name = o.optString("name", null);
            info.description = o.optString("description", null);
            info.points = o.optInt("points");
            info.hidden = o.optBoolean("hidden");
            list.add(info);
        }
        return list;
    }
}
