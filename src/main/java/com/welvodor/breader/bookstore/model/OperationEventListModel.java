/*
 * One element of the eventList array that OperationEventListRequest parses into a list.
 */
package com.welvodor.breader.bookstore.model;

/**
 * One operation event of the event list; a tap opens its scheme.
 */
public class OperationEventListModel {
    public String title;
    public String subTitle;
    public String tag;
    public String picUrl;
    public String scheme;
}
