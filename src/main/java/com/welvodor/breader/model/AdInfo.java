/*
 * Plain bean with a getter and setter per field and no checks, so strings stay null and numbers
 * stay 0 until set; a reader must handle a missing image or video URL itself.
 */
package com.welvodor.breader.model;

/**
 * Splash ad as stored by OpenAdTask: media URLs, the tap targets (linkUrl is a scheme opened in
 * the app, extLinkUrl an outside link), the countdown in seconds and the validity window in ms.
 */
public class AdInfo {
    private String imageUrl;
    private String videoUrl;
    private String linkUrl;
    private String extLinkUrl;
    /**
     * Countdown length in seconds, which is 0 when never set.
     */
    private int showTime;
    /**
     * Start and end of the validity window in ms; the setters accept any values, so an end before
     * the start is stored as given.
     */
    private long validStartData;
    private long validEndData;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getExtLinkUrl() {
        return extLinkUrl;
    }

    public void setExtLinkUrl(String extLinkUrl) {
        this.extLinkUrl = extLinkUrl;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public long getValidStartData() {
        return validStartData;
    }

    public void setValidStartData(long validStartData) {
        this.validStartData = validStartData;
    }

    public long getValidEndData() {
        return validEndData;
    }

    public void setValidEndData(long validEndData) {
        this.validEndData = validEndData;
    }
}
