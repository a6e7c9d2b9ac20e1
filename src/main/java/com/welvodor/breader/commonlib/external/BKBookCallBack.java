/*
 * Callback that reports an object, a book id and one of three action types.
 */
package com.welvodor.breader.commonlib.external;

public interface BKBookCallBack {

    public enum FYCallbackType {
        click, del, exit
    }

    void notifyCallback(Object obj, int bookId, FYCallbackType type);
}
