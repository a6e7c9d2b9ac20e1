/*
 * Plain holder of ten public string fields, each with a getter and none with a setter, so callers
 * fill it by assigning the fields directly. Any field left unset reads as null, and code that
 * builds a share from it has to allow for that.
 */
package com.welvodor.breader.commonlib.model;

/**
 * What a share dialog shares: the page (link, title, description or content, icon or video
 * cover), the book it shows and where the share started ("bookview", "bookdetial").
 */
public class ShareInfo {
    /**
     * title and shareTitle are separate fields; nothing here ties one to the other.
     */
    public String title;
    public String content;
    public String description;
    public String linkurl;
    public String iconurl;
    public String videoCoverUrl;
    public String shareTitle;
    public String shareBookName;
    public String shareBookCover;
    /**
     * Free text: nothing in this class limits it to the known start points.
     */
    public String sharePath;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareBookName() {
        return shareBookName;
    }

    public String getShareBookCover() {
        return shareBookCover;
    }

    public String getSharePath() {
        return sharePath;
    }
}
