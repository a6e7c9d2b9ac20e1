/*
 * Parsed by both BookSearchRequest and FuzzySearchRequest, so fuzzy results come back in the same
 * shape as full searches.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results and the number of books the keyword matches in all.
 */
public class SearchResultModel {
    public List<BookInfo> bookInfoList = new ArrayList<>();
    public int totalNum;
}
