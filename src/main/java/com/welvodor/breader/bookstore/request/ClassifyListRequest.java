/*
 * Loads the library's classify tree for userPath and parses it into ClassifyListModel; its
 * operation ids and sub-classify ids open lists through BookListRequester.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.ClassifyListModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书库：各分类的运营书单与子分类
 */
public class ClassifyListRequest extends CommonRequest {

    public ClassifyListRequest(Activity activity, String userPath, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        // The only parameter; it is put as given, so a null userPath stays null in the map.
        params.put("userPath", userPath);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/classifyList", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The whole data object maps to the model, so classifyList is read from the top level of
        // the reply.
        return GsonUtils.fromJson(data.toString(), ClassifyListModel.class);
    }
}
