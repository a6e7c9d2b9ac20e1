/*
 * Posts the page number to the charge records endpoint from inside the constructor, so building
 * the object sends the request. onParserData turns the reply's list array into
 * ChargeConsumeHistoryModel items.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.model.ChargeConsumeHistoryModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page (1-based) of the user's charge records, as a list of ChargeConsumeHistoryModel.
 */
public class ChargeConsumeHistoryRequest extends CommonRequest {

    public ChargeConsumeHistoryRequest(Activity activity, int page, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/chargeRecords", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // A reply without list yields null rather than an empty list, so callers must handle null.
        JSONArray list = data.optJSONArray("list");
        return list == null ? null : GsonUtils.fromJsonList(list.toString(), ChargeConsumeHistoryModel.class);
    }
}
