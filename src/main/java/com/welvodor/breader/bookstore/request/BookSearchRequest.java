/*
 * Runs a keyword search and parses the result page into SearchResultModel. The package-private
 * constructor takes the endpoint path, so FuzzySearchRequest can reuse the same params and flow
 * with a different path. Unlike the other requests, it passes a caller-given message to
 * onStartTaskPost and notifies the callback before that call.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.SearchResultModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 全文搜索：书名、作者或分类含 keyword 的书第 page 页，message 为等待框文字
 */
public class BookSearchRequest extends CommonRequest {

    /** Told when the request goes out, then of its result. */
    public interface Callback extends RequestCallback {
        void onStart();
    }

    public BookSearchRequest(Activity activity, String keyword, int page, String message, String userPath, Callback callback) {
        this(activity, "/api/bookstore/search", keyword, page, message, userPath, callback);
    }

    /**
     * callback must not be null, because onStart is called on it directly.
     */
    BookSearchRequest(Activity activity, String path, String keyword, int page, String message, String userPath,
                      Callback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("userPath", userPath);
        // Called after the params are built and before onStartTaskPost, so the caller's start
        // handling always runs before the result.
        callback.onStart();
        onStartTaskPost(GlobalConfig.getApiHost() + path, params, message);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), SearchResultModel.class);
    }
}
