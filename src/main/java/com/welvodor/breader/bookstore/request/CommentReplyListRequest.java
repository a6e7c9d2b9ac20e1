/*
 * Loads one page of the replies to a comment, along with the comment itself, into
 * BookCommentReplyModel; new replies are sent by CommentReplyRequest instead.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.BookCommentReplyModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一条点评及其回复第 page 页
 */
public class CommentReplyListRequest extends CommonRequest {

    public CommentReplyListRequest(Activity activity, String commentId, int page, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commentId", commentId);
        // page is sent as decimal text, e.g. 2 becomes "2".
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/commentReplyList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Maps the whole data object, so replyList and commentInfo are read from its top level.
        return GsonUtils.fromJson(data.toString(), BookCommentReplyModel.class);
    }
}
