/*
 * Posts the three values on construction with a wait message. Only onParserData is overridden,
 * returning the reply JSON as is, so reply codes go through CommonRequest's own handling, and no
 * session or user is stored here.
 */
package com.welvodor.breader.commonlib.request.account;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Moves the logged-in account from its old phone number to a new one, confirmed by the SMS code
 * sent to the new number.
 */
public class RebindPhoneRequest extends CommonRequest {

    public RebindPhoneRequest(Activity activity, String oldPhoneNum, String newPhoneNum, String authCode,
                              RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPhoneNum", oldPhoneNum);
        params.put("newPhoneNum", newPhoneNum);
        params.put("authCode", authCode);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/rebindPhone", params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject data) {
        return data;
    }
}
