/*
 * Loads one page of a channel's rows into BookstoreChannelInfoModel. The first load and load-more
 * pages share one endpoint and are told apart by isLoadMore. The current batch state of the first
 * page's blocks can be sent along with the request.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.BookstoreChannelInfoModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 频道一页的列表项；changeInfo 为首页各模块当前的换一批页码（JSON）
 */
public class ChannelInfoRequest extends CommonRequest {

    public ChannelInfoRequest(Activity activity, String channelId, int pageIndex, boolean isLoadMore, String changeInfo,
                              RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelId", channelId);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("isLoadMore", isLoadMore ? "1" : "0");
        // The key is left out entirely when changeInfo is null instead of being sent as ""; e.g.
        // channel "c", page 0, not load more and a null changeInfo send only channelId=c,
        // pageIndex=0 and isLoadMore=0.
        if (changeInfo != null) {
            params.put("changeInfo", changeInfo);
        }
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/channelInfo", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookstoreChannelInfoModel.class);
    }
}
