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
 * 阅读页“换一批”推荐：推荐频道的第 page 页
 */
public class BookstoreChannelInfoLoader extends CommonRequest {

    public BookstoreChannelInfoLoader(Activity activity, int page, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelId", "1");
        params.put("pageIndex", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/channelInfo", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookstoreChannelInfoModel.class);
    }
}
