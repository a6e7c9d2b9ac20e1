/*
 * Asks for a serialised book to be updated, keyed by bookId and the latest chapter's id. It posts
 * from the constructor and gives the base class neither an activity nor a callback, so it can be
 * fired from anywhere.
 */
package com.welvodor.breader.bookview.request;

import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 催更：读到连载书的最新一章（chapterId）后催作者更新
 */
public class UrgeTracker extends CommonRequest {

    public UrgeTracker(String bookId, String chapterId) {
        super(null, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/urge", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
