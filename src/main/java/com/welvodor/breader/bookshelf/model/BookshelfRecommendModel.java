/*
 * Reply holder for one recommendation page; its book list starts empty, not null.
 */
package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of books recommended for an empty shelf.
 */
public class BookshelfRecommendModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
