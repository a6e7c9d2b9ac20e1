/*
 * Gson fills the private fields; list is null when the reply has none, and isAd reads 0, so no ad,
 * when absent.
 */
package com.welvodor.breader.commonlib.model.read;

import java.util.List;

/**
 * A page of a book's catalog; isAd 1 asks the catalog dialog to show its ad.
 */
public class BookDirectoryList {
    private List<BookDirectoryInfo> list;
    private int isAd;

    public List<BookDirectoryInfo> getList() {
        return list;
    }

    public int getIsAd() {
        return isAd;
    }
}
