/*
 * Posting starts when the object is built, with bookId as the only field. The reply is parsed into
 * BookInfo, the same type the chapter requests return.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 云端阅读进度：服务器记下的章节与位置（chapterNum、elementOffset）和提示 tip；没有记录时为 null
 */
public class BookTipRequest extends CommonRequest {

    public BookTipRequest(String bookId, Activity activity, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/readProgress", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The chapterNum key decides: without it the callback's success gets null, so callers must
        // check for null before reading a position.
        return data.has("chapterNum") ? GsonUtils.fromJson(data.toString(), BookInfo.class) : null;
    }
}
