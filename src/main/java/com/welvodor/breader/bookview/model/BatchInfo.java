/*
 * A read-only holder filled from the batch-list reply through BatchListInfo's JSON parse, so its
 * field names have to match the reply's keys; nothing here sets them.
 */
package com.welvodor.breader.bookview.model;

/**
 * One batch of the batch-buy panel: the next buyNum chapters for price coins.
 */
public class BatchInfo {
    private String batchId;
    private String title;
    private String subTitle;
    private int buyNum;
    private int price;

    public String getBatchId() {
        return batchId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public int getPrice() {
        return price;
    }
}
