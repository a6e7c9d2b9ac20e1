/*
 * Posts a shared page's title, content and url to the share-record endpoint with a null callback;
 * the data object comes back unparsed.
 */
package com.welvodor.breader.commonlib.request.share;

import android.app.Activity;

import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tells the server a page was shared (nobody waits for the answer).
 */
public class ShareRecordRequest extends CommonRequest {

    public ShareRecordRequest(Activity activity, String title, String content, String url) {
        // The Activity is passed, but no callback is supplied, so no caller receives the result.
        super(activity, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("content", content);
        params.put("url", url);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/share/record", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Hands back the raw data object without reading any field.
        return data;
    }
}
