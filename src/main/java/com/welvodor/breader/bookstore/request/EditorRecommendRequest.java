/*
 * Loads a page of editor picks for userPath and parses the whole reply into EditorRecommendModel.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.EditorRecommendModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑推荐第 page 页（editorId 为空时为全部编辑的推荐）
 */
public class EditorRecommendRequest extends CommonRequest {

    public EditorRecommendRequest(Activity activity, String userPath, String editorId, int page, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userPath", userPath);
        // null is mapped to "", so a caller with no editor chosen can pass null and the key is
        // still sent.
        params.put("editorId", editorId == null ? "" : editorId);
        // E.g. a null editorId and page 3 send editorId="" and page="3".
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/editorRecommend", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), EditorRecommendModel.class);
    }
}
