/*
 * Posts the phone and code on construction with a wait message. onParserData hands back the reply
 * JSON, and onHandleCode stores it with LoginReply before success, or passes the message to fail
 * on any other code.
 */
package com.welvodor.breader.commonlib.request.account;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logs in with a phone number and the SMS code sent by BindPhoneTask (for a logged-in user this
 * binds the phone to the account). The reply's session and user are stored before success.
 */
public class LoginPhoneRequest extends CommonRequest {

    public LoginPhoneRequest(Activity activity, String phoneNum, String authCode, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", phoneNum);
        params.put("authCode", authCode);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/loginPhone", params, "请稍后...");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        if (code == keyCodeSuccess) {
            // Data that is not an object is passed as null, which save ignores, so success is
            // still called with nothing stored.
            LoginReply.save(data instanceof JSONObject ? (JSONObject) data : null);
            if (listener != null) {
                listener.success(data);
            }
        } else if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) {
        return data;
    }
}
