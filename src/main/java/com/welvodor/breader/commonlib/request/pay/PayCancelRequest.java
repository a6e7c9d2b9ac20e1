/*
 * Posts the cancelled order's requestId together with the given error and message. It has no
 * Activity and no callback, and it overrides every result hook as a no-op.
 */
package com.welvodor.breader.commonlib.request.pay;

import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tells the server that the user cancelled paying a Huawei order. Fire-and-forget: sent on
 * construction, the reply and any failure are ignored and nothing is shown.
 */
public class PayCancelRequest extends CommonRequest {

    public PayCancelRequest(String requestId, String error, String message) {
        super(null, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("requestId", requestId);
        params.put("error", error);
        params.put("message", message);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/recharge/huawei/payCancel", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // Returns true for every code without calling success or failure, so no code path here
        // reaches onRequestSuccess or onRequestFailed.
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) {
        // The reply is never read, so nothing is parsed.
        return null;
    }

    @Override
    public boolean onRequestFailed(String message) {
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
    }
}
