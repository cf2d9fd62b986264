/* Stand-in for the game-centre server, a game's server outside this library: see the class comment. */
package com.talvetro.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game-centre server's download-service routes (part of GameCenterServer): the
 * service config (service/config), the packages to download (service/push, the ones queued after the
 * request's checkpoint), the statistics posted (statistics/promote, statistics/push), the install
 * checkpoints (service/checkpoint), the game's update (game/update, the one a test added with
 * {@link #addUpdate}, for the versions below its own, else none), and the files to download
 * (files/NAME, their bytes made from the name and size, a "Range: bytes=N-" request answered 206
 * with the rest unless the file was added without ranges).
 */
public final class ServiceRoutes {
    /** The config the service is sent, with the keys of the SDK's ServiceConfig. */
    public final JSONObject config = new JSONObject();
    /** The statistics and checkpoints posted, each the request's parameters. */
    public final List<Map<String, String>> promotes = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> pushes = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> checkpoints = new CopyOnWriteArrayList<Map<String, String>>();
    /** The Range header of each file request, or "" when it had none. */
    public final List<String> ranges = new CopyOnWriteArrayList<String>();
    /** While set, file answers wait until it is counted down (a test's own call). */
    public volatile CountDownLatch hold;

    private final List<JSONObject> downloads = new CopyOnWriteArrayList<JSONObject>();
    private volatile JSONObject update;
    private final GameCenterServer server;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    ServiceRoutes(GameCenterServer server) {
        this.server = server;
        try {
            config.put("allowService", "enable");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "service/config", request -> config);
        server.route("GET", "service/push", this::push);
        server.route("POST", "statistics/promote", request -> {
            promotes.add(request.params);
            return null;
        });
        server.route("POST", "statistics/push", request -> {
            pushes.add(request.params);
            return null;
        });
        server.route("GET", "game/update", request -> {
            JSONObject u = update;
            return u != null && Integer.parseInt(request.require("version")) < u.getInt("versionCode") ? u : null;
        });
        server.route("POST", "service/checkpoint", request -> {
            checkpoints.add(request.params);
            return null;
        });
    }

    /** The bytes of the file of that name and size. */
    public static byte[] content(String name, int size) {
        byte[] bytes = new byte[size];
        int h = name.hashCode();
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (h + i * 31 + i / 251);
        }
        return bytes;
    }

    /** Serves the file files/NAME of the size; its URL. */
    public String file(final String name, final int size, final boolean withRanges) {
        server.openRoute("GET", "files/" + name, request -> {
            String range = request.header("Range");
            ranges.add(range == null ? "" : range);
            CountDownLatch latch = hold;
            if (latch != null) {
                latch.await(10, TimeUnit.SECONDS);
            }
            byte[] all = content(name, size);
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (withRanges && m != null && m.matches()) {
                int from = Integer.parseInt(m.group(1));
                byte[] rest = new byte[size - from];
                System.arraycopy(all, from, rest, 0, rest.length);
                GameCenterServer.Raw raw = new GameCenterServer.Raw("application/octet-stream", rest);
                raw.status = 206;
                raw.headers.put("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
                return raw;
            }
            return new GameCenterServer.Raw("application/octet-stream", all);
        });
        return server.baseUrl() + "files/" + name;
    }

    /** Offers the games below versionCode the update at url, with the SDK's ResourceItem flags. */
    public void addUpdate(int versionCode, String url, boolean finishActivities, boolean autoInstall) throws Exception {
        update = new JSONObject().put("versionCode", versionCode).put("url", url)
                .put("finishActivities", finishActivities).put("autoInstall", autoInstall);
    }

    /** Queues a package for the service to download; expires in an hour. */
    public void queueDownload(String packageName, String url, String adId) throws Exception {
        downloads.add(new JSONObject().put("packageName", packageName).put("url", url).put("adId", adId)
                .put("expiredTime", System.currentTimeMillis() / 1000 + 3600));
    }

    private Object push(GameCenterServer.Request request) throws Exception {
        long checkpoint = Long.parseLong(request.require("checkpoint"));
        JSONArray list = new JSONArray();
        List<JSONObject> all = new ArrayList<JSONObject>(downloads);
        for (int i = (int) checkpoint; i < all.size(); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("downloads", list).put("checkpoint", all.size());
    }
}
