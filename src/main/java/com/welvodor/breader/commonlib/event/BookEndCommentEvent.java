package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the book-end page asks to open the comments of its book.
 */
public class BookEndCommentEvent {
}
