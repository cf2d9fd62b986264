/* Stand-in for the game-centre server, a game's server outside this library: see the class comment. */
package com.talvetro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the game-centre server (a game's server, outside this library), for the tests and
 * the example: an HTTP server on a free loopback port that does the work in memory.
 *
 * The SDK's base URL (AppConfig.baseUrl) is pointed at {@link #baseUrl()}. Each request to a route
 * must carry the signature made with this server's app key and secret (header
 * {@code Authorization: DGC key="KEY", signature="HEX"}, HEX the hex HMAC-SHA1 keyed with the secret
 * of {@code METHOD + " " + URL}); else it is refused with 401 invalid_signature. Answers follow the
 * one JSON shape of the SDK's ResponseParser: {"data": DATA} on success, {"error": {"code",
 * "message"}} with a 4xx/5xx status on failure (a handler throws {@link Fail}).
 *
 * The routes are in the XxxRoutes files, whose constructors call {@link #route}; their data lives
 * there or in the shared store here (accounts, sessions).
 */
public final class GameCenterServer {

    /** The work of one route: returns the answer's DATA (JSONObject, JSONArray, Map, List, String, number, null) or a {@link Raw}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A refused request: the status and error code of the answer. */
    public static final class Fail extends RuntimeException {
        public final int status;
        public final String code;

        public Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** An answer sent as it is (images, pages) instead of the JSON shape. */
    public static final class Raw {
        final String contentType;
        final byte[] body;
        /** The status and headers sent, e.g. 206 with Content-Range. */
        public int status = 200;
        public final Map<String, String> headers = new HashMap<String, String>();

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A player's account. */
    public static final class Account {
        public final String id;
        public volatile String nickname;
        public volatile String password;

        Account(String id, String nickname, String password) {
            this.id = id;
            this.nickname = nickname;
            this.password = password;
        }
    }

    /** A logged-in session: the access token the SDK sends and its secret. */
    public static final class Session {
        public final Account account;
        public final String token;
        public final String secret;

        Session(Account account, String token, String secret) {
            this.account = account;
            this.token = token;
            this.secret = secret;
        }
    }

    /** One request to a route. */
    public final class Request {
        /** The query's parameters for GET, the form body's otherwise. */
        public final Map<String, String> params;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, Map<String, String> params) {
            this.exchange = exchange;
            this.params = params;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The parameter, or a 400 missing_parameter failure. */
        public String require(String name) {
            String value = params.get(name);
            if (value == null) {
                throw new Fail(400, "missing_parameter", name);
            }
            return value;
        }

        /** The session of the request's Session-Token header, or a 401 invalid_session failure. */
        public Session session() {
            String token = header("Session-Token");
            Session session = token == null ? null : sessions.get(token);
            if (session == null) {
                throw new Fail(401, "invalid_session", "not logged in");
            }
            return session;
        }
    }

    // ---- the shared store ----

    /** Accounts by id. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** Sessions by access token. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final AtomicInteger nextId = new AtomicInteger(10000);

    /** A new account; 409 name_taken when the nickname has one. */
    public synchronized Account createAccount(String nickname, String password) {
        if (findAccount(nickname) != null) {
            throw new Fail(409, "name_taken", "the name " + nickname + " is taken");
        }
        Account account = new Account(String.valueOf(nextId.getAndIncrement()), nickname, password);
        accounts.put(account.id, account);
        return account;
    }

    /** The account of the nickname, or null. */
    public Account findAccount(String nickname) {
        for (Account account : accounts.values()) {
            if (account.nickname.equals(nickname)) {
                return account;
            }
        }
        return null;
    }

    /** A new session of the account. */
    public Session openSession(Account account) {
        Session session = new Session(account, UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
        sessions.put(session.token, session);
        return session;
    }

    // ---- routes and the server ----

    private final String appKey;
    private final String appSecret;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Boolean> signed = new HashMap<String, Boolean>();
    public final AdRoutes ads = new AdRoutes(this); // after the route tables, which it fills
    public final LoginRoutes login = new LoginRoutes(this);
    public final ServiceRoutes service = new ServiceRoutes(this);
    public final SocialRoutes social = new SocialRoutes(this);
    public final WebRoutes web = new WebRoutes(this);
    /** The payment routes: products, orders and the test's own markOrder. */
    public final PaymentRoutes payments = new PaymentRoutes(this);
    private HttpServer server;
    private ExecutorService executor;

    public GameCenterServer(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** Adds a route whose requests must be signed; path without the leading "/". */
    public synchronized void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
        signed.put(method + " " + path, Boolean.TRUE);
    }

    /** Adds a route open to unsigned requests (images and pages fetched by URL). */
    public synchronized void openRoute(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
        signed.put(method + " " + path, Boolean.FALSE);
    }

    public GameCenterServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath().substring(1);
            String key = exchange.getRequestMethod() + " " + path;
            Handler handler;
            boolean mustSign;
            synchronized (this) {
                handler = routes.get(key);
                mustSign = Boolean.TRUE.equals(signed.get(key));
            }
            if (handler == null) {
                throw new Fail(404, "not_found", key);
            }
            if (mustSign) {
                checkSignature(exchange);
            }
            String form = "GET".equals(exchange.getRequestMethod()) ? uri.getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object data = handler.handle(new Request(exchange, decode(form)));
            if (data instanceof Raw) {
                contentType = ((Raw) data).contentType;
                body = ((Raw) data).body;
                status = ((Raw) data).status;
                for (Map.Entry<String, String> h : ((Raw) data).headers.entrySet()) {
                    exchange.getResponseHeaders().set(h.getKey(), h.getValue());
                }
            } else {
                body = new JSONObject().put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.code, f.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error("server_error", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static final Pattern AUTHORIZATION = Pattern.compile("DGC key=\"([^\"]*)\", signature=\"([0-9a-f]+)\"");

    private void checkSignature(HttpExchange exchange) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = header == null ? null : AUTHORIZATION.matcher(header);
        if (m == null || !m.matches() || !m.group(1).equals(appKey)) {
            throw new Fail(401, "invalid_signature", "unknown app key");
        }
        URI uri = exchange.getRequestURI();
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + uri.getRawPath()
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] expected = mac.doFinal((exchange.getRequestMethod() + " " + url).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : expected) {
            hex.append(String.format("%02x", b & 0xff));
        }
        if (!hex.toString().equals(m.group(2))) {
            throw new Fail(401, "invalid_signature", "the signature does not match");
        }
    }

    private static byte[] error(String code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> decode(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}
