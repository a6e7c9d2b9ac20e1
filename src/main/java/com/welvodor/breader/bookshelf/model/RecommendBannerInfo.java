/*
 * Extends BookInfo with two banner fields, which keep the names they have in the reply.
 */
package com.welvodor.breader.bookshelf.model;

import com.welvodor.breader.commonlib.model.read.BookInfo;

/**
 * A banner card: a book (is_topic 0, opens its details) or a topic (opens scheme).
 */
public class RecommendBannerInfo extends BookInfo {
    public int is_topic;
    public String scheme;
}
