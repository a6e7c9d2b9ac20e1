/*
 * Gson target whose nested BookShare holds the title, subtitle, link and image address of the
 * shared page; bookShare is null when the reply lacks it.
 */
package com.welvodor.breader.commonlib.model;

/**
 * A book's share page as the server makes it (for the debug screen's share check).
 */
public class DebugShareInfoModel {
    public BookShare bookShare;

    public static class BookShare {
        public String title;
        public String subtitle;
        public String url;
        public String imgurl;
    }
}
