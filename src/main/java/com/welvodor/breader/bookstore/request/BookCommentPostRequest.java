/*
 * Sends one book's score and comment text from within the constructor and hands back the reply's
 * JSON object unparsed, so the caller reads whatever fields it needs.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发表点评：stars 为评分的两倍（0~10）
 */
public class BookCommentPostRequest extends CommonRequest {

    public BookCommentPostRequest(Activity activity, String bookId, int stars, String content, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // Sent as given, with no range check here; e.g. a rating of 4 goes out as stars 8, sent as
        // "8".
        params.put("stars", String.valueOf(stars));
        params.put("content", content);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/commentPost", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
