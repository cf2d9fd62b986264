/* Stand-in for the game-centre server, a game's server outside this library: see the class comment. */
package com.talvetro.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game-centre server's promotion routes (part of GameCenterServer): the exit ads
 * (promotion/banners), the popup ads of each slot (promotion/popup_banners), the count of their
 * displays (promotion/report) and the ads' images, small placeholder PNGs made when asked for.
 *
 * An ad is a JSONObject with the keys of the SDK's Ad; its imageUrl and iconUrl, when not set,
 * are this server's promotion/images/ID.png and ID_icon.png (IMAGE_W x IMAGE_H).
 */
public final class AdRoutes {
    public static final int IMAGE_W = 120;
    public static final int IMAGE_H = 80;

    /** The exit ads, the same for every bid and channel. */
    public final List<JSONObject> exitAds = new CopyOnWriteArrayList<JSONObject>();
    /** The popup ads by slot (the request's "b"). */
    public final Map<String, List<JSONObject>> popupAds = new ConcurrentHashMap<String, List<JSONObject>>();
    /** The displays reported, by "AID:KIND". */
    public final Map<String, Integer> reports = new ConcurrentHashMap<String, Integer>();
    /** How many times each slot was asked for: its current ad goes round its list. */
    private final Map<String, Integer> asked = new ConcurrentHashMap<String, Integer>();
    private final GameCenterServer server;

    AdRoutes(GameCenterServer server) {
        this.server = server;
        server.route("GET", "promotion/banners", this::banners);
        server.route("GET", "promotion/popup_banners", this::popupBanners);
        server.route("POST", "promotion/report", this::report);
    }

    /** A new ad with its images, to be put into exitAds or popupAds. */
    public JSONObject ad(String id, String packageName) throws Exception {
        server.openRoute("GET", "promotion/images/" + id + ".png", request -> png(Color.ORANGE));
        server.openRoute("GET", "promotion/images/" + id + "_icon.png", request -> png(Color.BLUE));
        return new JSONObject().put("id", id).put("packageName", packageName).put("adName", "ad" + id)
                .put("adType", 1).put("type", 1).put("percentage", 1).put("showTime", -1);
    }

    private Object banners(GameCenterServer.Request request) throws Exception {
        request.require("bid");
        return new JSONObject().put("ads", withUrls(request, exitAds));
    }

    private Object popupBanners(GameCenterServer.Request request) throws Exception {
        String slot = request.require("b");
        List<JSONObject> ads = popupAds.get(slot);
        if (ads == null || ads.isEmpty()) {
            return new JSONObject().put("currentAd", "-1").put("ads", new JSONArray());
        }
        int n = asked.merge(slot, 1, Integer::sum) - 1;
        return new JSONObject().put("currentAd", ads.get(n % ads.size()).getString("id"))
                .put("ads", withUrls(request, ads));
    }

    private Object report(GameCenterServer.Request request) {
        reports.merge(request.require("aid") + ":" + request.require("type"), 1, Integer::sum);
        return null;
    }

    private static JSONArray withUrls(GameCenterServer.Request request, List<JSONObject> ads) throws Exception {
        String images = "http://" + request.header("Host") + "/promotion/images/";
        JSONArray list = new JSONArray();
        for (JSONObject ad : ads) {
            JSONObject copy = new JSONObject(ad.toString());
            if (!copy.has("imageUrl")) {
                copy.put("imageUrl", images + ad.getString("id") + ".png");
            }
            if (!copy.has("iconUrl")) {
                copy.put("iconUrl", images + ad.getString("id") + "_icon.png");
            }
            list.put(copy);
        }
        return list;
    }

    private static GameCenterServer.Raw png(Color color) throws Exception {
        BufferedImage image = new BufferedImage(IMAGE_W, IMAGE_H, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < IMAGE_W; x++) {
            for (int y = 0; y < IMAGE_H; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new GameCenterServer.Raw("image/png", out.toByteArray());
    }
}
