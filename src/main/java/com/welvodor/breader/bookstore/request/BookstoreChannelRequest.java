/*
 * Fetches the bookstore's channel tabs with an empty parameter map, straight from the constructor,
 * and parses the reply into BookstoreChannelModel.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.BookstoreChannelModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书城频道列表
 */
public class BookstoreChannelRequest extends CommonRequest {

    public BookstoreChannelRequest(Activity activity, RequestCallback callback) {
        super(activity, callback);
        // An empty map rather than null, so onStartTaskPost always gets a map even though this
        // request has no keys.
        HashMap<String, String> params = new HashMap<String, String>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/channelList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookstoreChannelModel.class);
    }
}
