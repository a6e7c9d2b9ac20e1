/*
 * Builds the request for one page of a book's comments and maps the reply to BookCommentListModel.
 * The constructor itself ends with the onStartTaskPost call, which gets the API host plus path and
 * the params, and no other method here starts the request. onParserData then turns the reply's
 * JSON object into the model.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.BookCommentListModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书籍点评第 page 页，附带书籍信息
 */
public class BookCommentListRequest extends CommonRequest {

    public BookCommentListRequest(Activity activity, String bookId, int page, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // page is sent as decimal text, e.g. 2 becomes "2".
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/commentList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookCommentListModel.class);
    }
}
