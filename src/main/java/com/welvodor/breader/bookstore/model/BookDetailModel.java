/*
 * Parsed by BookDetailRequest; commentList holds only the first comments, and later pages come
 * from BookCommentListRequest.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.BookCommentModel;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's detail page: the book, its first comments and the books recommended with it.
 */
public class BookDetailModel {
    public BookInfo bookInfo;
    public List<BookCommentModel> commentList = new ArrayList<>();
    public Recommend recommend;

    /** The recommended books; "more" opens the list of subType according to accordingToBookId. */
    public static class Recommend {
        public List<BookInfo> recommendList = new ArrayList<>();
        /**
         * subType and accordingToBookId are the values requestChannelBookList takes to open the
         * full list.
         */
        public int subType;
        public String accordingToBookId;
    }
}
