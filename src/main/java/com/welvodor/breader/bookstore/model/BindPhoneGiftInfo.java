/*
 * Holds the number of scrolls given as a gift for binding a phone.
 */
package com.welvodor.breader.bookstore.model;

/**
 * 绑定手机赠送的赠送数据
 */
public class BindPhoneGiftInfo {
    private int scrolls; // 赠送个数

    public int getScrolls() {
        return scrolls;
    }

    public void setScrolls(int scrolls) {
        this.scrolls = scrolls;
    }
}
