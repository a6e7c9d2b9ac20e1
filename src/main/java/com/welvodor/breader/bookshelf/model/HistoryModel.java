/*
 * Reply holder for the history list, which HistoryLoadTask parses from JSON; the book list starts
 * empty, not null.
 */
package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's reading history, newest first (downloadTime: when the book was last opened, ms).
 */
public class HistoryModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
