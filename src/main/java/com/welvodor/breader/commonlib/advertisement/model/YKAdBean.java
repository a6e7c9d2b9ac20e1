/*
 * Describes one ad: title and text, click and logo URLs, tracker URL lists, creatives with width
 * and height, and app details in AdAppInfo.
 */
package com.welvodor.breader.commonlib.advertisement.model;

import java.util.List;

public class YKAdBean {
    public String adId;
    public String adt;
    public String adStyle;
    public String adtitle;
    public String adDescription;
    public String logoUrl;
    public String clickUrl;
    public String source;
    public String showFrom;
    /**
     * Unlike YKAdModel.data, these lists start null until assigned.
     */
    public List<String> click_tracker;
    public List<String> impression_trackers;


   public List<Creative> creatives;

    public AdAppInfo appInfo;

    /**
     * Both nested classes are non-static, so each instance needs an enclosing YKAdBean.
     */
    public class AdAppInfo{
        public String name;
        public String pkgName;
        public String deeplink;
        public String md5;
        public String version;
        public int size;
        public List<String> dpul;
        public List<String> dful;
        public List<String> dsul;
        public List<String> sful;
    }

    public class Creative{
        public String url;
        public int height;
        public int width;
    }
}
