/*
 * The target type of BatchListRequest's JSON parse. The private fields are filled by matching
 * reply keys, and a key missing from the reply leaves its getter returning null.
 */
package com.welvodor.breader.bookview.model;

import com.welvodor.breader.commonlib.model.AccountInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.List;

/**
 * The batch-buy offer for a book from a chapter on: six batches, the reader's balance, and the book
 * (isBuyBook: sold only whole, at bookPrice).
 */
public class BatchListInfo {
    private BookInfo bookInfo;
    private AccountInfo accountInfo;
    private List<BatchInfo> batchInfoList;

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public List<BatchInfo> getBatchInfoList() {
        return batchInfoList;
    }
}
