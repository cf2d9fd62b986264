/* Stand-in for the game-centre server, a game's server outside this library: see the class comment. */
package com.talvetro.stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the game-centre server's routes of the player's game (part of GameCenterServer):
 * the game's achievements and leaderboards, scores, achievement progress, the offline config, the
 * integral type, game and player info, settings, friends, messages and the player's details.
 *
 * The game's achievements and leaderboards are those of {@link #offlineConfig} (the XML of the SDK's
 * skynet_offline_config.xml, read from src/main/assets at start), each given a server id (A1.., L1..).
 */
public final class SocialRoutes {
    /** The offline config the server hands out; its lists are the game's. */
    public volatile String offlineConfig;
    public volatile int integralType = 1;
    public volatile String gameName = "Game";
    public volatile boolean toastEnabled = true;
    /** The game's achievements and leaderboards, as the SDK's parsers 19 and 10 read them. */
    public final List<JSONObject> achievements = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> leaderboards = new CopyOnWriteArrayList<JSONObject>();
    /** Best score by leaderboard id, then player id: {"score"}. */
    public final Map<String, Map<String, JSONObject>> scores = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    /** Achievement progress by player id, then achievement id. */
    public final Map<String, Map<String, Float>> progress = new ConcurrentHashMap<String, Map<String, Float>>();
    /** Progress posts refused as has_got_before. */
    public final AtomicInteger refusals = new AtomicInteger();
    /** Whom each player follows (added as a friend), by player id. */
    public final Map<String, Set<String>> follows = new ConcurrentHashMap<String, Set<String>>();
    /** Messages posted: {"player_id", "message"}. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
    /** Details beyond the account by player id: "gender", "birthday" (seconds), "message". */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<String, JSONObject>();
    private final GameCenterServer server;

    SocialRoutes(GameCenterServer server) {
        this.server = server;
        try {
            setOfflineConfig(new String(Files.readAllBytes(Paths.get("src/main/assets/skynet_offline_config.xml")),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("the offline config asset is unreadable", e);
        }
        server.route("GET", "achievements", r -> { r.require("game_id"); return achievements; });
        server.route("GET", "leaderboards", r -> { r.require("game_id"); return leaderboards; });
        server.route("POST", "highscores/create", this::postScores);
        server.route("GET", "highscores/friends", r -> scoresOf(r, true));
        server.route("GET", "highscores/global", r -> scoresOf(r, false));
        server.route("POST", "achievements/progress", this::postProgress);
        server.route("GET", "offline/config", r -> {
            if (!server.sessions.containsKey(r.require("token"))) {
                throw new GameCenterServer.Fail(401, "invalid_session", "not logged in");
            }
            return offlineConfig;
        });
        server.route("GET", "paymentintegral", r -> {
            r.require("game_id");
            r.require("channel_id");
            return new JSONObject().put("type", integralType);
        });
        server.route("GET", "game/info", r -> new JSONObject().put("id", r.require("game_id")).put("name", gameName));
        server.route("GET", "game/settings", r -> { r.require("game_id"); return new JSONObject().put("toast_enabled", toastEnabled); });
        server.route("GET", "player/info", r -> player(r.session().account));
        server.route("POST", "friends/add", this::addFriend);
        server.route("GET", "friends", r -> players(followed(r.session().account.id)));
        server.route("GET", "followers", r -> players(followers(r.session().account.id)));
        server.route("GET", "friends/bilateral", r -> {
            String me = r.session().account.id;
            List<String> both = followed(me);
            both.retainAll(followers(me));
            return players(both);
        });
        server.route("POST", "messages/create", r -> {
            messages.add(new JSONObject().put("player_id", r.session().account.id).put("message", r.require("message")));
            return null;
        });
        server.route("POST", "account/update_info", this::updateInfo);
    }

    /** Takes the XML as the game's config: its achievements and leaderboards get server ids. */
    public void setOfflineConfig(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        achievements.clear();
        leaderboards.clear();
        NodeList list = root.getElementsByTagName("achievement");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            achievements.add(new JSONObject().put("id", "A" + (i + 1)).put("identifier", e.getAttribute("identifier"))
                    .put("name", e.getAttribute("name")).put("description", e.getAttribute("description"))
                    .put("points", Integer.parseInt(e.getAttribute("points")))
                    .put("hidden", Boolean.parseBoolean(e.getAttribute("hidden"))));
        }
        list = root.getElementsByTagName("leaderboard");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            leaderboards.add(new JSONObject().put("id", "L" + (i + 1)).put("identifier", e.getAttribute("identifier"))
                    .put("name", e.getAttribute("name")).put("description", e.getAttribute("description"))
                    .put("sort_order", Integer.parseInt(e.getAttribute("sortOrder"))));
        }
        offlineConfig = xml;
    }

    private JSONObject board(String key, String value) {
        for (JSONObject board : leaderboards) {
            if (board.optString(key).equals(value)) {
                return board;
            }
        }
        throw new GameCenterServer.Fail(404, "unknown_leaderboard", value);
    }

    /** leaderboard_id and score are JSON arrays, index for index; each player keeps the best score. */
    private Object postScores(GameCenterServer.Request r) throws Exception {
        String me = r.session().account.id;
        JSONArray ids = new JSONArray(r.require("leaderboard_id"));
        JSONArray values = new JSONArray(r.require("score"));
        for (int i = 0; i < ids.length(); i++) {
            JSONObject board = board("id", ids.getString(i));
            float score = (float) values.getDouble(i);
            Map<String, JSONObject> players = scores.computeIfAbsent(board.getString("id"), k -> new ConcurrentHashMap<>());
            JSONObject old = players.get(me);
            boolean higherFirst = board.getInt("sort_order") == 0;
            if (old == null || (higherFirst ? score > old.getDouble("score") : score < old.getDouble("score"))) {
                players.put(me, new JSONObject().put("score", score));
            }
        }
        return new JSONObject().put("posted", ids.length());
    }

    private Object scoresOf(GameCenterServer.Request r, boolean friendsOnly) throws Exception {
        String me = r.session().account.id;
        JSONObject board = board("identifier", r.require("identifier"));
        List<String> who = friendsOnly ? followed(me) : null;
        if (who != null) {
            who.add(me);
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        Map<String, JSONObject> players = scores.getOrDefault(board.getString("id"), new ConcurrentHashMap<>());
        for (Map.Entry<String, JSONObject> e : players.entrySet()) {
            if (who == null || who.contains(e.getKey())) {
                list.add(new JSONObject().put("player", player(server.accounts.get(e.getKey())))
                        .put("leaderboard_id", board.getString("id")).put("identifier", board.getString("identifier"))
                        .put("score", e.getValue().getDouble("score")));
            }
        }
        int sign = board.getInt("sort_order") == 0 ? -1 : 1;
        list.sort((a, b) -> sign * Double.compare(a.optDouble("score"), b.optDouble("score")));
        return list;
    }

    /** A completed achievement sent as completed again is refused with has_got_before. */
    private Object postProgress(GameCenterServer.Request r) throws Exception {
        String me = r.session().account.id;
        JSONArray ids = new JSONArray(r.require("achievement_id"));
        JSONArray values = new JSONArray(r.require("percentage"));
        Map<String, Float> mine = progress.computeIfAbsent(me, k -> new ConcurrentHashMap<>());
        boolean changed = false;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            if (achievements.stream().noneMatch(a -> a.optString("id").equals(id))) {
                throw new GameCenterServer.Fail(404, "unknown_achievement", id);
            }
            float value = (float) values.getDouble(i);
            Float old = mine.get(id);
            if (old == null || value > old) {
                mine.put(id, value);
                changed = true;
            }
        }
        if (!changed) {
            refusals.incrementAndGet();
            throw new GameCenterServer.Fail(409, "has_got_before", "already achieved");
        }
        return null;
    }

    private Object addFriend(GameCenterServer.Request r) throws Exception {
        String me = r.session().account.id;
        String other = r.require("player_id");
        if (other.equals(me) || !server.accounts.containsKey(other)) {
            throw new GameCenterServer.Fail(404, "unknown_player", other);
        }
        follows.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add(other);
        return null;
    }

    private Object updateInfo(GameCenterServer.Request r) throws Exception {
        GameCenterServer.Account account = r.session().account;
        JSONObject profile = profiles.computeIfAbsent(account.id, k -> new JSONObject());
        String nickname = r.params.get("nickname");
        if (nickname != null) {
            GameCenterServer.Account other = server.findAccount(nickname);
            if (other != null && other != account) {
                throw new GameCenterServer.Fail(409, "name_taken", "the name " + nickname + " is taken");
            }
            account.nickname = nickname;
        }
        if (r.params.containsKey("gender")) {
            profile.put("gender", Integer.parseInt(r.params.get("gender")));
        }
        if (r.params.containsKey("birthdate")) {
            profile.put("birthday", Long.parseLong(r.params.get("birthdate")));
        }
        if (r.params.containsKey("message")) {
            profile.put("message", r.params.get("message"));
        }
        return null;
    }

    private List<String> followed(String id) {
        return new ArrayList<String>(follows.getOrDefault(id, ConcurrentHashMap.newKeySet()));
    }

    private List<String> followers(String id) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
            if (e.getValue().contains(id)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    private List<JSONObject> players(List<String> ids) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String id : ids) {
            list.add(player(server.accounts.get(id)));
        }
        return list;
    }

    /** A player as the SDK's PlayerParser reads it. */
    private JSONObject player(GameCenterServer.Account account) throws Exception {
        JSONObject profile = profiles.getOrDefault(account.id, new JSONObject());
        JSONObject o = new JSONObject().put("id", account.id).put("nickname", account.nickname)
                .put("gender", profile.optInt("gender")).put("message", profile.optString("message", ""))
                .put("total_friends", followed(account.id).size()).put("has_password", account.password != null);
        if (profile.has("birthday")) {
            o.put("birthday", profile.getLong("birthday"));
        }
        return o;
    }
}
