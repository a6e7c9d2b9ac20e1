/*
 * Reuses BookSearchRequest's package-private constructor with the fuzzy-search path, so the
 * params, the onStart call and the SearchResultModel parsing are all shared.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

/**
 * 输入时的模糊搜索：书名或作者含 keyword 的书第 page 页（只有书名与封面）
 */
public class FuzzySearchRequest extends BookSearchRequest {

    public FuzzySearchRequest(Activity activity, String keyword, int page, String message, String userPath, Callback callback) {
        super(activity, "/api/bookstore/fuzzySearch", keyword, page, message, userPath, callback);
    }
}
