/*
 * Posts with no parameters as soon as it is constructed; onParserData keeps only the scrolls value
 * of the reply.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Claims the gift for seven signed days of the week; success gets the scrolls it gave, as a String.
 */
public class GetGiftTask extends CommonRequest {

    public GetGiftTask(Activity activity, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/signGift", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // optString gives the value as text even when the server sends a number, and it is never
        // null, even when the key is missing.
        return data.optString("scrolls");
    }
}
