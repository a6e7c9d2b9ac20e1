/*
 * Fetches the next batch of one channel block and, unlike most requests here, returns a list of
 * ListItemCellModel rather than a model object.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模块“换一批”：取该模块第 changePageNum 页的书
 */
public class ChannelItemsRequest extends CommonRequest {

    public ChannelItemsRequest(Activity activity, int subType, String accordingToBookId, int changePageNum,
                               String channelId, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subType", String.valueOf(subType));
        // A null accordingToBookId goes out as "", but channelId is put as given.
        params.put("accordingToBookId", accordingToBookId == null ? "" : accordingToBookId);
        // E.g. changePageNum 3 is sent as "3".
        params.put("changePageNum", String.valueOf(changePageNum));
        params.put("channelId", channelId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/channelItems", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // optJSONArray gives null when contentList is missing or is not an array; that case
        // returns an empty list, so callers always get a list they can iterate.
        JSONArray json = data.optJSONArray("contentList");
        if (json == null) {
            return new ArrayList<ListItemCellModel>();
        }
        return GsonUtils.fromJsonList(json.toString(), ListItemCellModel.class);
    }
}
