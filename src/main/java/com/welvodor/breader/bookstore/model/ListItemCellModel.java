/*
 * Extends BookInfo so that one parsed type serves both book cells and operation cells;
 * ChannelItemsRequest returns a list of these.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

/**
 * One cell of a bookstore row: a book (BookInfo fields) or an operation entry (picture, title and
 * the scheme a tap opens).
 */
public class ListItemCellModel extends BookInfo {
    public String picUrl;
    public String landscapePicURl;
    public String scheme;
    public String title;
    public String subtitle;
    public String tagName;
    public String recommendKeys;
    public String hot;
}
