/*
 * Parsed by every BookListRequester call; the tag, type and sort lists are filter choices whose
 * values go back through requestSubClassifyBookList.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a book list with its title and, for a sub-classify, its tag, type and sort filters.
 */
public class BookListModel {
    public String title;
    public List<BookInfo> bookInfoList = new ArrayList<>();
    public List<TagItem> tagList = new ArrayList<>();
    public List<BookTypeItem> bookTypeList = new ArrayList<>();
    public List<BookSortItem> bookSortList = new ArrayList<>();

    public static class TagItem {
        /**
         * Sent back as tagId by requestSubClassifyBookList.
         */
        public String tagId;
        public String tagName;
    }

    public static class BookTypeItem {
        /**
         * Sent as bookType by requestSubClassifyBookList.
         */
        public int bookType;
        public String bookTypeName;
    }

    public static class BookSortItem {
        /**
         * Sent as sortType, not bookSort, by requestSubClassifyBookList.
         */
        public int bookSort;
        public String bookSortName;
    }
}
