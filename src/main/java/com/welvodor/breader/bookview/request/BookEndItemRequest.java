/*
 * Posts a row's paging fields as soon as it is built, and returns only the reply's contentList
 * array, as book cells. The three paging values are the ones a BookEndItemModel row carries.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完结页某一行的“换一批”：第 pageNum 页的书（List&lt;BookEndItemCellModel&gt;，过了最后一页为空）
 */
public class BookEndItemRequest extends CommonRequest {

    public BookEndItemRequest(Activity activity, int subType, String accordingToBookId, int pageNum, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subType", String.valueOf(subType));
        // A null accordingToBookId is sent as an empty string.
        params.put("accordingToBookId", accordingToBookId == null ? "" : accordingToBookId);
        params.put("pageNum", String.valueOf(pageNum));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/endItems", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        JSONArray list = data.optJSONArray("contentList");
        // A reply without the array still yields an empty list, never null, so the caller can read
        // its size directly.
        if (list == null) {
            return new ArrayList<BookEndItemCellModel>();
        }
        return GsonUtils.fromJsonList(list.toString(), BookEndItemCellModel.class);
    }
}
