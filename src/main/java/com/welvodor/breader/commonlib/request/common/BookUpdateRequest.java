/*
 * Builds one POST to the bookshelf update endpoint from the given shelf books and turns the
 * reply's bookList array into BookUpdateInfo objects for the callback.
 */
package com.welvodor.breader.commonlib.request.common;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.model.BookUpdateInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for the current chapter count of the shelf books (comma-joined ids). Sent on construction;
 * success gets a List of BookUpdateInfo (empty when the reply has none).
 */
public class BookUpdateRequest extends CommonRequest {

    public BookUpdateRequest(Activity activity, List<BookInfo> books, RequestCallback listener) {
        super(activity, listener);
        // Joins the ids with commas and no trailing separator, so books with ids 12, 34 and 56
        // give "12,34,56". An empty book list sends an empty bookIds value.
        StringBuilder ids = new StringBuilder();
        for (BookInfo book : books) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(book.getBookId());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("bookIds", ids.toString());
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/bookUpdate", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // optJSONArray gives null when bookList is absent or is not an array, so that case returns
        // an empty list instead of failing in the Gson step.
        JSONArray list = data.optJSONArray("bookList");
        if (list == null) {
            return new ArrayList<BookUpdateInfo>();
        }
        return GsonUtils.fromJsonList(list.toString(), BookUpdateInfo.class);
    }
}
