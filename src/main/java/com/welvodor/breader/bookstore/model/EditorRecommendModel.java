/*
 * Parsed by EditorRecommendRequest, either for one editor or for all of them.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.EditorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of editor picks: who picked which book, why and when (ms).
 */
public class EditorRecommendModel {
    public List<EditorRecommend> editorRecommendList = new ArrayList<>();

    public static class EditorRecommend {
        public EditorInfo editorInfo;
        /**
         * The reason text shown with the pick, written by the editor in editorInfo.
         */
        public String editorRecommend;
        public BookInfo bookInfo;
        public long recommendTime;
    }
}
