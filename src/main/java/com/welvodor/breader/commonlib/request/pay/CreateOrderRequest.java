/*
 * Posts the product id and a package flag ("1" or "0") to the order-creation endpoint right away,
 * and builds a HuaWeiPayInfo from the reply's data object for the callback.
 */
package com.welvodor.breader.commonlib.request.pay;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.HuaWeiPayInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates a Huawei pay order on the server for a product (a coin pack or, with isPackage, a monthly
 * package). Sent on construction; success gets the HuaWeiPayInfo to hand to HMS.
 */
public class CreateOrderRequest extends CommonRequest {

    public CreateOrderRequest(Activity activity, String productId, boolean isPackage, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("isPackage", isPackage ? "1" : "0");
        // Unlike most requests here, this one passes a non-empty third argument to
        // onStartTaskPost.
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/recharge/huawei/createOrder", params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // HuaWeiPayInfo reads the data object itself; this method adds no checks of its own.
        return new HuaWeiPayInfo(data);
    }
}
