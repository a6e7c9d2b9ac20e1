/*
 * Plain carrier of two counts with read-only getters; it implements Serializable because BookInfo
 * holds one, and serializing a BookInfo would fail otherwise.
 */
package com.welvodor.breader.commonlib.model;

import java.io.Serializable;

/**
 * The reader's balance as sent with a book: coins (balance) and vouchers (scrolls).
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int balance;
    public int scrolls;

    public int getBalance() {
        return balance;
    }

    public int getScrolls() {
        return scrolls;
    }
}
