package com.welvodor.breader.commonlib.request.interaction;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a reply to the comment.
 */
public class ReplySubmitTask extends CommonRequest {

    public ReplySubmitTask(Activity activity, String commentId, String content, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commentId", commentId);
        params.put("content", content);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/commentReply", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
