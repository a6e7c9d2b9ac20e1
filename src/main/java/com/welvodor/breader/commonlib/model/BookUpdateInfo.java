/*
 * Pairs a shelf book's id with the chapter count the server reports; Gson fills the public fields
 * and the getters only read them.
 */
package com.welvodor.breader.commonlib.model;

/**
 * Server side state of one shelf book, parsed with Gson from the book-update reply.
 */
public class BookUpdateInfo {
    public String bookId;
    public int chapterTotalNum;

    public String getBookId() {
        return bookId;
    }

    public int getChapterTotalNum() {
        return chapterTotalNum;
    }
}
