/*
 * Loads another page of books related to one book and returns a List of BookInfo from the
 * recommendList array instead of a model object.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书籍详情的“换一换”：与该书相关的推荐第 page 页
 */
public class RecommendListRequest extends CommonRequest {

    public RecommendListRequest(Activity activity, String bookId, int page, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // Raising page gives another batch for the same bookId; e.g. page 2 is sent as "2".
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/recommendList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Only the recommendList array is read; the reply's other keys are dropped.
        return GsonUtils.fromJsonList(data.optJSONArray("recommendList").toString(), BookInfo.class);
    }
}
