/*
 * Posts phoneNum and content from inside the constructor, so creating the object sends the
 * feedback; neither value is checked or trimmed here.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the user's feedback with a phone number to answer on.
 */
public class FeedbackSubmitter extends CommonRequest {

    public FeedbackSubmitter(Activity activity, String phoneNum, String content, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", phoneNum);
        params.put("content", content);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/feedback", params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The reply data goes back untouched, as the JSONObject itself.
        return data;
    }
}
