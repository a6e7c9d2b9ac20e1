/*
 * Parsed by BookCommentListRequest; commentList holds only the requested page, while bookInfo
 * arrives again with every page.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.BookCommentModel;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a book's comments, with the book as the server has it now.
 */
public class BookCommentListModel {
    public List<BookCommentModel> commentList = new ArrayList<>();
    public BookInfo bookInfo;
}
