/*
 * Loads one page of editors and returns a List of EditorInfo built from the reply's editorList
 * array, instead of a model that wraps the list.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.model.read.EditorInfo;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑列表第 page 页
 */
public class EditorListRequest extends CommonRequest {

    public EditorListRequest(Activity activity, String userPath, int page, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        // userPath and page are the only keys; e.g. page 1 sends page="1".
        params.put("userPath", userPath);
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/editorList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Only the editorList array is parsed; the reply's other keys are dropped.
        return GsonUtils.fromJsonList(data.optJSONArray("editorList").toString(), EditorInfo.class);
    }
}
