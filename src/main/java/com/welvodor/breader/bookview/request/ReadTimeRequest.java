/*
 * Reports time spent reading and the reading position to the server. The post starts in the
 * constructor and gives the base class no callback.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上报阅读时长（秒）和当前位置；服务器据此记下云端阅读进度
 */
public class ReadTimeRequest extends CommonRequest {

    /**
     * The position is three numbers: chapter, element within it and offset within that element.
     * All five values are sent as decimal strings; readTime is a long, so large totals are not cut
     * short.
     */
    public ReadTimeRequest(String bookId, int chapterNum, int elementNum, int elementOffset, long readTime, Activity activity) {
        super(activity, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("chapterNum", String.valueOf(chapterNum));
        params.put("elementNum", String.valueOf(elementNum));
        params.put("elementOffset", String.valueOf(elementOffset));
        params.put("readTime", String.valueOf(readTime));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/readTime", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
