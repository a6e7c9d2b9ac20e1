/*
 * Sends a reply text to one comment from the constructor and hands back the raw reply JSON
 * unparsed, the same pattern as BookCommentPostRequest.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 回复一条点评
 */
public class CommentReplyRequest extends CommonRequest {

    public CommentReplyRequest(Activity activity, String commentId, String content, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commentId", commentId);
        // The content is put as given, with no length or empty check here.
        params.put("content", content);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/commentReply", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Returned as it is, so any result fields are read by the callback and not modeled here.
        return data;
    }
}
