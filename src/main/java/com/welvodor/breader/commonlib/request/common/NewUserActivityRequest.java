/*
 * Posts an empty parameter map to the new-user activity endpoint as soon as it is built, and maps
 * the whole data object onto NewUserActivityModel.
 */
package com.welvodor.breader.commonlib.request.common;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.NewUserActivityModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the new-user gift prompt. Sent on construction, without an Activity; success gets a
 * NewUserActivityModel.
 */
public class NewUserActivityRequest extends CommonRequest {

    public NewUserActivityRequest(RequestCallback listener) {
        // A null Activity means the caller needs no screen to start this request.
        super(null, listener);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/operation/newUserActivity", new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The data object is turned back into text so GsonUtils can map it; no field is checked
        // here.
        return GsonUtils.fromJson(data.toString(), NewUserActivityModel.class);
    }
}
