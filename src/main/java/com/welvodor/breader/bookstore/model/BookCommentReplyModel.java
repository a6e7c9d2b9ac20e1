/*
 * Parsed by CommentReplyListRequest; replyList holds one page of replies, each with its author's
 * name, head image, text and time, next to the replied-to comment.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.BookCommentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a comment's replies, with the comment as the server has it now.
 */
public class BookCommentReplyModel {
    public List<BookCommentReplyItemModel> replyList = new ArrayList<>();
    public BookCommentModel commentInfo;

    public static class BookCommentReplyItemModel {
        public String headUrl;
        public String name;
        public long time;
        public String content;
    }
}
