/*
 * Parsed by ClassifyListRequest; each classify groups operation book lists and sub-classifies
 * whose ids open book lists through BookListRequester.
 */
package com.welvodor.breader.bookstore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The library: each classify with its featured book lists and its sub-classifies.
 */
public class ClassifyListModel {
    public List<Classify> classifyList = new ArrayList<>();

    public static class Classify {
        public String classifyName;
        /**
         * A number here, unlike SubClassify.totalNum, which is display text.
         */
        public int totalNum;
        public int newlyNum;
        public List<OperationList> operationList = new ArrayList<>();
        public List<SubClassify> subClassifyList = new ArrayList<>();
    }

    public static class OperationList {
        public String picUrl;
        /**
         * Passed to requestBookList as bookListId.
         */
        public String bookListId;
    }

    public static class SubClassify {
        public String picUrl;
        public String subClassifyName;
        /** Shown as it is, e.g. "3本". */
        public String totalNum;
        /**
         * Passed to requestSubClassifyBookList as subClassifyId.
         */
        public String subClassifyId;
    }
}
