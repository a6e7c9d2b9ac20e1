package com.welvodor.breader.commonlib.request.interaction;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a comment (without stars) on the book.
 */
public class CommentSubmitTask extends CommonRequest {

    public CommentSubmitTask(Activity activity, String bookId, String content, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("content", content);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/commentPost", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
