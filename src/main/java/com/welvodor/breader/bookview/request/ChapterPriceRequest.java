/*
 * Creating the request posts bookId and chapterNum at once, and the reply is parsed into BookInfo
 * and handed to the callback as it is. Unlike ChapterRequest, it writes no file and no chapter
 * row.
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
 * 章节价格与余额（BookInfo），用于打开单章购买界面；不取正文
 */
public class ChapterPriceRequest extends CommonRequest {

    public ChapterPriceRequest(String bookId, int chapterNum, Activity activity, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // The chapter is chosen by its number, sent as decimal text.
        params.put("chapterNum", String.valueOf(chapterNum));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/chapterPrice", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookInfo.class);
    }
}
