/*
 * Posts with no parameters as soon as it is constructed, and has Gson read the whole data object
 * into HuaWeiDiscountInfoModel.
 */
package com.welvodor.breader.usercenter.request;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.model.HuaWeiDiscountInfoModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The discount offered when the user leaves the charge screen, as a HuaWeiDiscountInfoModel; a code other than 100 means there is none.
 */
public class DiscountInfoRequest extends CommonRequest {

    public DiscountInfoRequest(RequestCallback listener) {
        // No Activity is passed, so this request can be built where no Activity is at hand.
        super(null, listener);
        HashMap<String, String> params = new HashMap<>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/recharge/huawei/discountInfo", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), HuaWeiDiscountInfoModel.class);
    }
}
