/*
 * Loads one page of a channel's operation events and returns them as a List of
 * OperationEventListModel taken from the eventList array. Its endpoint is under /api/operation,
 * not under /api/bookstore like the rest of this package.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.OperationEventListModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 运营活动列表第 page 页
 */
public class OperationEventListRequest extends CommonRequest {

    public OperationEventListRequest(Activity activity, String channelId, int page, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        // channelId is put as given; null is not mapped to "" here.
        params.put("channelId", channelId);
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/operation/eventList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJsonList(data.optJSONArray("eventList").toString(), OperationEventListModel.class);
    }
}
