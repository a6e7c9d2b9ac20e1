/*
 * Reply holder for the pushed books; its list starts empty, not null.
 */
package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Books the server pushes onto the shelf as recommendations.
 */
public class BookshelfPushRecommendModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
}
