/*
 * Parsed ad record, built from the adinfo JSON object by fromJson and read through getters.
 * Missing string fields become null and missing numbers become 0, while imglist is always a
 * non-null array.
 */
package com.evrovan.feedads.data.entity.response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条广告：素材图片、模板、展示(iurl)与点击(curl)打点地址和落地页。
 */
public class AdInfo {
    private long adid;
    private String client;
    private String title;
    private int templateid;
    private String[] imglist;
    private String iurl;
    private String curl;
    private String link;

    static AdInfo fromJson(JSONObject json) {
        AdInfo info = new AdInfo();
        info.adid = json.optLong("adid");
        // The null fallback keeps absent fields null. AbsADView relies on this to skip the iurl
        // and curl pings.
        info.client = json.optString("client", null);
        info.title = json.optString("title", null);
        info.templateid = json.optInt("templateid");
        JSONArray imgs = json.optJSONArray("imglist");
        // A missing or non-array imglist yields a zero-length array. Each entry goes through
        // optString, so ["a.jpg", 5] gives {"a.jpg", "5"}.
        info.imglist = new String[imgs == null ? 0 : imgs.length()];
        for (int i = 0; i < info.imglist.length; i++) {
            info.imglist[i] = imgs.optString(i);
        }
        info.iurl = json.optString("iurl", null);
        info.curl = json.optString("curl", null);
        info.link = json.optString("link", null);
        return info;
    }

    public long getAdid() {
        return adid;
    }

    public String getClient() {
        return client;
    }

    public String getTitle() {
        return title;
    }

    public int getTemplateid() {
        return templateid;
    }

    public String[] getImglist() {
        return imglist;
    }

    public String getIurl() {
        return iurl;
    }

    public String getCurl() {
        return curl;
    }

    public String getLink() {
        return link;
    }
}
