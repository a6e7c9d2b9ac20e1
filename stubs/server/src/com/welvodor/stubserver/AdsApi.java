// Stand-in for the app's API server and the feed-ad server, which can't be had: the ads endpoints.
package com.welvodor.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * /api/ad/adInfoList: the ad config (ad.advertiser and ad.slot lines of the data), every position
 * or, with adPos, that one position's queue again (the app's refill). /api/operation/interactAd:
 * the shelf's interact ads (ad.interact). /feedads/: the feed-ad library's server, unsigned: POST
 * /feedads/ad answers the JSON request with the ad.feed line of its "mid" (no adinfo: no fill), the
 * ad's image is a plain colour PNG, its landing page a small HTML page, and GET /feedads/imp and
 * /feedads/click (adid=) count the impression and click pings in the "feedad.pings" table
 * ("imp:<adid>", "click:<adid>").
 */
final class AdsApi {
    private static final Pattern MID = Pattern.compile("\"mid\":\"([^\"]*)\"");
    private static final Pattern TEMPLATE = Pattern.compile("\"tpl_id\":(\\d+),\"img_w\":(\\d+),\"img_h\":(\\d+)");

    private final Store store;

    private AdsApi(Store store) {
        this.store = store;
    }

    static void register(StubServer s) {
        AdsApi api = new AdsApi(s.store());
        s.routes.put("/api/ad/adInfoList", api::adInfoList);
        s.routes.put("/api/operation/interactAd", api::interactAd);
        s.http.createContext("/feedads/", api::feedAds);
    }

    private List<String[]> rows(String key) {
        List<String[]> rows = new ArrayList<>();
        for (String line : store.lists.getOrDefault(key, List.of())) {
            rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    private Object adInfoList(StubServer.Req r) {
        Map<String, String> appIds = new LinkedHashMap<>();
        List<Object> advertisers = new ArrayList<>();
        for (String[] a : rows("ad.advertiser")) {
            appIds.put(a[0], a[1]);
            advertisers.add(Json.obj("advertiserId", Integer.parseInt(a[0]), "appId", a[1]));
        }
        String onlyPos = r.param("adPos");
        Map<String, List<Object>> positions = new LinkedHashMap<>();
        for (String[] slot : rows("ad.slot")) {
            if (!onlyPos.isEmpty() && !onlyPos.equals("0") && !onlyPos.equals(slot[0])) {
                continue;
            }
            positions.computeIfAbsent(slot[0], x -> new ArrayList<>()).add(Json.obj(
                    "adApiType", 1, "advertiserId", Integer.parseInt(slot[1]), "adType", Integer.parseInt(slot[2]),
                    "adCodeId", slot[3], "appId", appIds.getOrDefault(slot[1], ""), "adCount", 1, "isStub", 0));
        }
        List<Object> infos = new ArrayList<>();
        positions.forEach((pos, list) -> infos.add(Json.obj("adPos", Integer.parseInt(pos), "hasData", 1, "adList", list)));
        return Json.obj("advertiserList", advertisers, "adInfoList", infos);
    }

    private Object interactAd(StubServer.Req r) {
        List<Object> ads = new ArrayList<>();
        for (String[] ad : rows("ad.interact")) {
            ads.add(Json.obj("imgUrl", r.host + ad[0], "url", r.host + ad[1], "picCount", 1, "num", 1));
        }
        return Json.obj("adInfoList", ads);
    }

    private void feedAds(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String adid = query != null && query.startsWith("adid=") ? query.substring(5).split("&")[0] : "";
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals("/feedads/ad")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                StubServer.send(ex, 200, "application/json; charset=utf-8", Json.write(feedAd(body, host)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/feedads/imp") || path.equals("/feedads/click")) {
                synchronized (store) {
                    store.<String, Integer>table("feedad.pings").merge(path.substring(9) + ":" + adid, 1, Integer::sum);
                }
                StubServer.send(ex, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/feedads/img/") && feed(path.substring(13).replace(".png", "")) != null) {
                StubServer.send(ex, 200, "image/png", png(feed(path.substring(13).replace(".png", ""))[3]));
            } else if (path.startsWith("/feedads/page/") && feed(adid) != null) {
                String title = feed(adid)[2];
                StubServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h3>"
                        + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        }
    }

    /** The ad.feed line with this adid: mid, adid, title, color. */
    private String[] feed(String adid) {
        for (String[] ad : rows("ad.feed")) {
            if (ad[1].equals(adid)) {
                return ad;
            }
        }
        return null;
    }

    private Map<String, Object> feedAd(String request, String host) {
        Matcher mid = MID.matcher(request);
        Matcher tpl = TEMPLATE.matcher(request);
        for (String[] ad : rows("ad.feed")) {
            if (mid.find(0) && ad[0].equals(mid.group(1))) {
                String q = "?adid=" + ad[1];
                return Json.obj("adinfo", Json.obj("adid", Long.parseLong(ad[1]), "client", "feedads",
                        "title", ad[2], "templateid", tpl.find() ? Integer.parseInt(tpl.group(1)) : 0,
                        "imglist", List.of(host + "/feedads/img/" + ad[1] + ".png"),
                        "iurl", host + "/feedads/imp" + q, "curl", host + "/feedads/click" + q,
                        "link", host + "/feedads/page/" + ad[1] + ".html" + q));
            }
        }
        return Json.obj();
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(64, 10, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
