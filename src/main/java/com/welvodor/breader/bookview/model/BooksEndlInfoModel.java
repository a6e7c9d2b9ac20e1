/*
 * The target of BookEndInfoRequest's JSON parse. The field names, including the capitalised
 * ItemInfo, are the reply keys they are filled from, so renaming one drops that part of the reply.
 */
package com.welvodor.breader.bookview.model;

import java.util.List;

/**
 * The book-end page: recommendation rows, the finished book (isSerial 1: still being written) and
 * how many readers urged its author on.
 */
public class BooksEndlInfoModel {
    public List<BookEndItemModel> ItemInfo;
    public EndBookInfo bookInfo;
    public UrgeInfo urgeInfo;

    public static class EndBookInfo {
        public int isSerial;
        public String bookId;
        public String chapterId;
    }

    /** status 0: this reader has not urged yet. */
    public static class UrgeInfo {
        public int status;
        public int count;
    }
}
