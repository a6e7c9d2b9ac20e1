/*
 * Reply holder for the notice bar. NoticeView copies noticeInfoList, shows each item's title and
 * passes its url on a tap.
 */
package com.welvodor.breader.bookshelf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's notice bar: each notice is a line of text and the link a tap opens.
 */
public class NoticeModel {
    public List<NoticeInfo> noticeInfoList = new ArrayList<>();

    public static class NoticeInfo {
        public String title;
        public String url;
    }
}
