/*
 * Plain holder of an image URL, a target URL and two counts.
 */
package com.welvodor.breader.commonlib.advertisement.model;

public class InteractBean {
    public String imgUrl;
    public String url;
    public int picCount;
    public int num;
}
