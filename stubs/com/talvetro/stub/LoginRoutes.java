/* Stand-in for the game-centre server, a game's server outside this library: see the class comment. */
package com.talvetro.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the game-centre server's account routes (part of GameCenterServer): register, name
 * and password login, social login, the account of a session, name and password changes, the
 * game's open id and session, and, standing in for QQ's outside sign-in service, its page and the
 * redirect that turns a QQ sign-in into a session.
 *
 * Accounts and sessions are the server's shared store. A generated account (register with type
 * "1") has no password of the player's choosing (its store password is null; the generated one is
 * kept here) until update_security gives it one. A social
 * identity (social type and name, or a QQ number) is tied to the account made at its first login,
 * which has no password of its own either.
 */
public final class LoginRoutes {
    /** QQ users the sign-in page accepts: number to password. */
    public final Map<String, String> qqUsers = new ConcurrentHashMap<String, String>();
    /** The game sessions handed out by openid_sessionid: session id to account id. */
    public final Map<String, String> gameSessions = new ConcurrentHashMap<String, String>();
    /** The generated accounts' passwords, by account id. */
    private final Map<String, String> generated = new ConcurrentHashMap<String, String>();
    /** The social identities ("type/name") that have logged in: identity to account id. */
    public final Map<String, String> socialAccounts = new ConcurrentHashMap<String, String>();
    private final Map<String, String> socialPasswords = new ConcurrentHashMap<String, String>();
    private final Map<String, String> openIds = new ConcurrentHashMap<String, String>();
    private final Map<String, String> qqTokens = new ConcurrentHashMap<String, String>();
    private final GameCenterServer server;

    LoginRoutes(GameCenterServer server) {
        this.server = server;
        server.route("POST", "account/register", this::register);
        server.route("POST", "account/login", this::login);
        server.route("POST", "sns/social_login", this::socialLogin);
        server.route("GET", "account/show", this::show);
        server.route("POST", "account/update_security", this::updateSecurity);
        server.route("POST", "account/openid_sessionid", this::openIdSession);
        server.openRoute("GET", "sns/tencent/login", this::qqPage);
        server.openRoute("POST", "sns/tencent/authorize", this::qqAuthorize);
        server.openRoute("GET", "sns/tencent/callback", this::qqCallback);
    }

    private Object register(GameCenterServer.Request request) throws Exception {
        String password = request.require("password");
        if (password.length() < 6 || password.length() > 32) {
            throw new GameCenterServer.Fail(400, "invalid_password", "6 to 32 characters");
        }
        boolean quick = "1".equals(request.params.get("type"));
        GameCenterServer.Account account = server.createAccount(request.require("nickname"), quick ? null : password);
        if (quick) {
            generated.put(account.id, password);
        }
        return credentials(account);
    }

    private Object login(GameCenterServer.Request request) throws Exception {
        if (!"0".equals(request.require("type"))) {
            throw new GameCenterServer.Fail(400, "invalid_type", "unknown login type");
        }
        GameCenterServer.Account account = server.findAccount(request.require("login_name"));
        if (account == null || !request.require("login_password").equals(password(account))) {
            throw new GameCenterServer.Fail(401, "wrong_password", "wrong name or password");
        }
        return credentials(account);
    }

    private Object socialLogin(GameCenterServer.Request request) throws Exception {
        request.require("channel_id");
        request.require("device_identifier");
        String name = request.require("nickname");
        String identity = request.require("type") + "/" + name;
        String password = request.require("password");
        synchronized (this) {
            if (!socialAccounts.containsKey(identity)) {
                socialAccounts.put(identity, server.createAccount(name, null).id);
                socialPasswords.put(identity, password);
            } else if (!socialPasswords.get(identity).equals(password)) {
                throw new GameCenterServer.Fail(401, "wrong_password", "wrong name or password");
            }
        }
        return credentials(server.accounts.get(socialAccounts.get(identity)));
    }

    private Object show(GameCenterServer.Request request) throws Exception {
        GameCenterServer.Session session = request.session();
        GameCenterServer.Account account = session.account;
        return new JSONObject()
                .put("player", new JSONObject().put("id", account.id).put("nickname", account.nickname)
                        .put("has_password", account.password != null))
                .put("session", new JSONObject().put("token", session.token));
    }

    /** Gives a new password, and a new name when one is sent; the old password must match if sent. */
    private Object updateSecurity(GameCenterServer.Request request) throws Exception {
        GameCenterServer.Account account = request.session().account;
        String password = request.require("new_password");
        String old = request.params.get("old_password");
        if (old == null ? account.password != null : !old.equals(password(account))) {
            throw new GameCenterServer.Fail(403, "wrong_password", "the old password does not match");
        }
        String nickname = request.params.get("nickname");
        synchronized (server) {
            if (nickname != null && !nickname.equals(account.nickname)) {
                if (server.findAccount(nickname) != null) {
                    throw new GameCenterServer.Fail(409, "name_taken", "the name " + nickname + " is taken");
                }
                account.nickname = nickname;
            }
            account.password = password;
        }
        generated.remove(account.id);
        return null;
    }

    private Object openIdSession(GameCenterServer.Request request) throws Exception {
        GameCenterServer.Account account = request.session().account;
        if (!account.id.equals(request.require("player_id"))) {
            throw new GameCenterServer.Fail(403, "wrong_player", "not the session's player");
        }
        String openId = openIds.computeIfAbsent(account.id, id -> UUID.randomUUID().toString().replace("-", ""));
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        gameSessions.put(sessionId, account.id);
        return new JSONObject().put("open_id", openId).put("session_id", sessionId);
    }

    // ---- QQ's sign-in service ----

    private Object qqPage(GameCenterServer.Request request) {
        return page("<form method=\"post\" action=\"authorize\">QQ <input name=\"qq\"> "
                + "<input name=\"password\" type=\"password\"> <input type=\"submit\"></form>");
    }

    /** Sends the browser on to QQ's callback, with an access token or an error. */
    private Object qqAuthorize(GameCenterServer.Request request) {
        String qq = request.params.get("qq");
        String password = qqUsers.get(String.valueOf(qq));
        if (password == null || !password.equals(request.params.get("password"))) {
            return goTo("auth://tauth.qq.com/tencentsns/callback#error=access_denied");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        qqTokens.put(token, qq);
        return goTo("auth://tauth.qq.com/tencentsns/callback#access_token=" + token);
    }

    /** The redirect page: a QQ access token becomes a session of the QQ user's account. */
    private Object qqCallback(GameCenterServer.Request request) throws Exception {
        String token = request.params.get("access_token");
        String qq = token == null ? null : qqTokens.remove(token);
        if (qq == null) {
            return goTo("skynet://sns/tencent/fail|" + encode(new JSONObject().put("msg", "access denied")));
        }
        String accountId;
        synchronized (this) {
            accountId = socialAccounts.get("qq/" + qq);
            if (accountId == null) {
                accountId = server.createAccount("QQ" + qq, null).id;
                socialAccounts.put("qq/" + qq, accountId);
            }
        }
        GameCenterServer.Session session = server.openSession(server.accounts.get(accountId));
        return goTo("skynet://sns/tencent/ok|" + encode(new JSONObject()
                .put("token_key", session.token).put("token_secret", session.secret)));
    }

    /** The password the account logs in with. */
    private String password(GameCenterServer.Account account) {
        return account.password != null ? account.password : generated.get(account.id);
    }

    private JSONObject credentials(GameCenterServer.Account account) throws Exception {
        GameCenterServer.Session session = server.openSession(account);
        return new JSONObject().put("token", session.token).put("secret", session.secret);
    }

    private static String encode(JSONObject json) throws Exception {
        return URLEncoder.encode(json.toString(), "UTF-8");
    }

    /** A page that sends the browser on to the URL at once. */
    private static GameCenterServer.Raw goTo(String url) {
        return page("<meta http-equiv=\"refresh\" content=\"0;url=" + url + "\">");
    }

    private static GameCenterServer.Raw page(String body) {
        return new GameCenterServer.Raw("text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
