/*
 * Read-only catalog row that Gson fills into private fields; the lock depends on both flags, e.g.
 * isVipChapter true with isPay false locks the row.
 */
package com.welvodor.breader.commonlib.model.read;

/**
 * One row of a book's catalog as the server sends it: a VIP (paid) chapter the reader has not
 * bought yet shows a lock.
 */
public class BookDirectoryInfo {
    private int chapterNum;
    private String chapterName;
    private boolean isVipChapter;
    private boolean isPay;

    public int getChapterNum() {
        return chapterNum;
    }

    public String getChapterName() {
        return chapterName;
    }

    public boolean getIsVipChapter() {
        return isVipChapter;
    }

    public boolean getIsPay() {
        return isPay;
    }
}
