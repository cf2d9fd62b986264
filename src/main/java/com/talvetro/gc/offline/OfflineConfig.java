package com.talvetro.gc.offline;

import android.util.Xml;

import com.talvetro.gamecenter.bean.AchievementInfo;
import com.talvetro.gamecenter.bean.ConfigBean;
import com.talvetro.gamecenter.bean.LeaderboardConfig;
import com.talvetro.lib.internal.RequestManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The game's offline config: its achievements and leaderboards, read from the XML text of the
 * asset skynet_offline_config.xml (parser 131). request() fetches the server's current text and
 * writes it over the local copy that OfflineDatabase reads.
 */
public final class OfflineConfig {
    public long version;
    public List<AchievementInfo> achievements;
    public List<LeaderboardConfig> leaderboards;
    /** The XML text this config was read from. */
    public String text;

    public List<AchievementInfo> getAchievements() {
        return achievements;
    }

    public List<LeaderboardConfig> getLeaderboards() {
        return leaderboards;
    }

    /** Reads the XML form: config(version) > achievements > achievement, leaderboards > leaderboard. */
    public static OfflineConfig parse(String text) throws Exception {
        OfflineConfig config = new OfflineConfig();
        config.text = text;
        config.achievements = new ArrayList<AchievementInfo>();
        config.leaderboards = new ArrayList<LeaderboardConfig>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("config".equals(tag)) {
                config.version = Long.parseLong(parser.getAttributeValue(null, "version"));
            } else if ("achievement".equals(tag)) {
                AchievementInfo info = new AchievementInfo();
                info.identifier = parser.getAttributeValue(null, "identifier");
                info.name = parser.getAttributeValue(null, "name");
                info.description = parser.getAttributeValue(null, "description");
                info.points = Integer.parseInt(parser.getAttributeValue(null, "points"));
                info.hidden = Boolean.parseBoolean(parser.getAttributeValue(null, "hidden"));
                config.achievements.add(info);
            } else if ("leaderboard".equals(tag)) {
                LeaderboardConfig board = new LeaderboardConfig();
                board.identifier = parser.getAttributeValue(null, "identifier");
                board.name = parser.getAttributeValue(null, "name");
                board.description = parser.getAttributeValue(null, "description");
                board.key = parser.getAttributeValue(null, "key");
                board.sortOrder = Integer.parseInt(parser.getAttributeValue(null, "sortOrder"));
                config.leaderboards.add(board);
            }
        }
        return config;
    }

    /**
     * Fetches the game's offline config; on success the local copy is replaced, then the callback
     * hears onSuccess and onConfigDone. On failure only onFail, so the next login asks again.
     */
    public static void request(String token, ConfigBean.ConfigCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        RequestManager.request("GET", "offline/config", params, 257, 131, new OfflineConfigCallback(callback));
    }
}
