/*
 * Parsed by BookstoreChannelRequest; the list keeps the order it was received in, and that order
 * is the tab order.
 */
package com.welvodor.breader.bookstore.model;

import com.welvodor.breader.commonlib.model.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookstore's channel tabs, in display order.
 */
public class BookstoreChannelModel {
    public List<ChannelEntity> channelList = new ArrayList<>();
}
