/*
 * Posting starts in the constructor, so creating the object sends it. The reply's data object is
 * turned back into text and parsed into BatchListInfo, whose field names decide what is read.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookview.model.BatchListInfo;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 批量购买的选项：从 chapterNum 起的六档章节数与价格，以及余额；成功得到 BatchListInfo
 */
public class BatchListRequest extends CommonRequest {

    public BatchListRequest(Activity activity, String bookId, int chapterNum, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // The chapter number is sent as decimal text, as all numbers in these requests are.
        params.put("chapterNum", String.valueOf(chapterNum));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/batchList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BatchListInfo.class);
    }
}
