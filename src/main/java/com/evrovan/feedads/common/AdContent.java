/*
 * Display-ready copy of an ad, built from AdInfo by of(). gif is true only for a single image
 * whose URL ends in .gif, ignoring case. A one-element list ending in .GIF gives true, while two
 * images give false even if both are gifs.
 */
package com.evrovan.feedads.common;

import com.evrovan.feedads.data.entity.response.AdInfo;

/**
 * 控件展示的广告内容：图片、是否 gif、落地页与广告主信息。
 */
public class AdContent {
    /**
     * Starts as an empty array, so getImgs is non-null even for a content built without of().
     */
    private String[] imgs = new String[0];
    private boolean gif;
    private String link;
    private String client;
    private String title;

    static AdContent of(AdInfo info) {
        AdContent content = new AdContent();
        content.imgs = info.getImglist();
        content.gif = content.imgs.length == 1 && content.imgs[0].toLowerCase().endsWith(".gif");
        content.setLink(info.getLink());
        content.setClient(info.getClient());
        content.setTitle(info.getTitle());
        return content;
    }

    public String[] getImgs() {
        return imgs;
    }

    public boolean isGif() {
        return gif;
    }

    public String getLink() {
        return link;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
