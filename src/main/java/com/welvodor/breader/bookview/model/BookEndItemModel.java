/*
 * Parsed as part of BooksEndlInfoModel. Its subType, accordingToBookId and pageNum are what
 * BookEndItemRequest sends, and contentList holds the same cell type that request returns.
 */
package com.welvodor.breader.bookview.model;

import java.util.List;

/**
 * A row of the book-end page: type 0 banner, 6 three covers, 7 three books; subType,
 * accordingToBookId and pageNum ask the server for the row's next page when isChange.
 */
public class BookEndItemModel {
    public int type;
    public int subType;
    public String accordingToBookId;
    public int pageNum;
    public String title;
    public boolean isChange;
    public List<BookEndItemCellModel> contentList;
}
