/*
 * Parsed by ChannelInfoRequest; each ListItemModel is one row of the channel page.
 */
package com.welvodor.breader.bookstore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a channel's rows.
 */
public class BookstoreChannelInfoModel {
    public List<ListItemModel> channelInfo = new ArrayList<>();
}
