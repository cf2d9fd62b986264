/* Stand-in for the game-centre server, a game's server outside this library: see the class comment. */
package com.talvetro.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the game-centre server's web side (part of GameCenterServer): the page of the SDK's
 * web screens (web/index.html, whose script calls the screen's native object "DGCNative"), the
 * pictures the screens show (web/images/NAME.png, made when asked for) and the login with what a
 * companion social-login app returned (sns/app_login).
 *
 * sns/app_login takes the companion app's extras: "type" (the social type), "uid" (the player's id
 * on that network), "access_token" (that network's token) and "nickname". A social identity (type
 * and uid) is tied to the account made at its first login; the answer is the credentials of a new
 * session, {"token", "secret"}.
 */
public final class WebRoutes {
    /** How many times each picture was fetched, by name. */
    public final Map<String, Integer> pictureHits = new ConcurrentHashMap<String, Integer>();
    private final Map<String, String> appAccounts = new ConcurrentHashMap<String, String>();
    private final GameCenterServer server;

    WebRoutes(GameCenterServer server) {
        this.server = server;
        server.openRoute("GET", "web/index.html", request -> new GameCenterServer.Raw(
                "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8)));
        server.route("POST", "sns/app_login", this::appLogin);
    }

    /** Serves the picture web/images/NAME.png; its URL. */
    public String picture(final String name) {
        server.openRoute("GET", "web/images/" + name + ".png", request -> {
            pictureHits.merge(name, 1, Integer::sum);
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, Color.GREEN.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new GameCenterServer.Raw("image/png", out.toByteArray());
        });
        return server.baseUrl() + "web/images/" + name + ".png";
    }

    private Object appLogin(GameCenterServer.Request request) throws Exception {
        String identity = request.require("type") + "/" + request.require("uid");
        request.require("access_token");
        String nickname = request.require("nickname");
        String accountId;
        synchronized (this) {
            accountId = appAccounts.get(identity);
            if (accountId == null) {
                accountId = server.createAccount(nickname, java.util.UUID.randomUUID().toString()).id;
                appAccounts.put(identity, accountId);
            }
        }
        GameCenterServer.Session session = server.openSession(server.accounts.get(accountId));
        return new JSONObject().put("token", session.token).put("secret", session.secret);
    }

    private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>Game centre</title>\n<script>\n"
            + "var DGC = {Application: {\n"
            + "  send: function (name, data) {\n"
            + "    data = data || {}; data.actionName = name; DGCNative.action(JSON.stringify(data));\n"
            + "  },\n"
            + "  goBack: function () {\n"
            + "    if (history.length > 1) { history.back(); } else { DGC.Application.send('returnGame'); }\n"
            + "  }\n"
            + "}};\n"
            + "</script></head><body>\n<h1>Game centre</h1>\n"
            + "<p><a href=\"javascript:DGC.Application.send('log', {message: 'hello'})\">log</a>\n"
            + "<a href=\"javascript:DGC.Application.send('alert', {title: 'Game centre', message: 'Hello'})\">alert</a>\n"
            + "<a href=\"DGC:{&quot;actionName&quot;:&quot;returnGame&quot;}\">back to the game</a></p>\n"
            + "<p><a href=\"https://www.example.org/\">web site</a> <a href=\"tel:10086\">call</a>\n"
            + "<a href=\"mailto:help@example.org\">mail</a></p>\n"
            + "</body></html>\n";
}
