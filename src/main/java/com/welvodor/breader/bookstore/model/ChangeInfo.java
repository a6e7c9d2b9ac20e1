/*
 * Carries one block's change-batch page, subType and book key; it has setters and no getters.
 */
package com.welvodor.breader.bookstore.model;

/**
 * The "change batch" page a block of the first page is on, sent back so a reload keeps it.
 */
public class ChangeInfo {
    /**
     * The same kind of page number that ChannelItemsRequest sends as changePageNum.
     */
    private int changePageNum;
    private int subType;
    private String accordingToBook;

    public void setChangePageNum(int changePageNum) {
        this.changePageNum = changePageNum;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setAccordingToBook(String accordingToBook) {
        this.accordingToBook = accordingToBook;
    }
}
