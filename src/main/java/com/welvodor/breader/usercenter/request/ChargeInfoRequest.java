/*
 * Posts with an empty parameter map from the constructor, so creating the object sends the
 * request. onParserData maps the whole data object, not a nested key, onto HuaWeiChargeModel
 * through Gson.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.model.HuaWeiChargeModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The charge options (coin packs with their Huawei goods ids), as a HuaWeiChargeModel.
 */
public class ChargeInfoRequest extends CommonRequest {

    public ChargeInfoRequest(Activity activity, RequestCallback listener) {
        super(activity, listener);
        // No parameters are sent, but the map is still passed because onStartTaskPost takes one.
        HashMap<String, String> params = new HashMap<>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/recharge/huawei/chargeInfo", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), HuaWeiChargeModel.class);
    }
}
