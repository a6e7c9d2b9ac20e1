/*
 * Posts whether the reader likes a recommended book, starting as soon as the object is
 * constructed, and returns the reply's data object unparsed.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推荐书的“喜欢 / 不喜欢”
 */
public class LikeRequest extends CommonRequest {

    public LikeRequest(Activity activity, String bookId, boolean like, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // The flag is sent as "1" for like and "0" for dislike, not as "true" or "false".
        params.put("isLike", like ? "1" : "0");
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/like", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
