/*
 * Plain holder whose title and drawId stay null until their setters run.
 */
package com.welvodor.breader.usercenter.model;

/**
 * One card of the sign-in draw: its prize title and id.
 */
public class DrawInfo {
    private String title;
    private String drawId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDrawId(String drawId) {
        this.drawId = drawId;
    }
}
