/*
 * Adds two public fields to BookInfo, so a recommendation cell parses together with the book's own
 * fields.
 */
package com.welvodor.breader.bookview.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

/**
 * A book (or banner) in a book-end row: its picture and the link it opens.
 */
public class BookEndItemCellModel extends BookInfo {
    public String picUrl;
    public String scheme;
}
