/*
 * Reply holder for the add request; bookList starts as an empty list rather than null.
 */
package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The books the server added to the user's shelf, to be stored locally too.
 */
public class AddBookshelfModel {
    public List<BookInfo> bookList = new ArrayList<>();
}
