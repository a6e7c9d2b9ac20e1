/*
 * Asks for one book's detail page and parses it into BookDetailModel. A null source or refreshId
 * is turned into "", while bookId and userPath go into the map as given.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.BookDetailModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书籍详情：书籍信息、前几条点评与相关推荐；withRecommend 为 false 时不要推荐
 */
public class BookDetailRequest extends CommonRequest {

    public BookDetailRequest(Activity activity, String bookId, String source, String userPath, String refreshId,
                             boolean withRecommend, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("source", source == null ? "" : source);
        params.put("userPath", userPath);
        params.put("refreshId", refreshId == null ? "" : refreshId);
        // The flag is sent as "1" or "0"; e.g. bookId "b1", a null source and false send
        // bookId=b1, source="" and withRecommend=0.
        params.put("withRecommend", withRecommend ? "1" : "0");
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/bookDetail", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookDetailModel.class);
    }
}
