/*
 * Posts the phone number and a force flag ("1" or "0") to the bind endpoint, then splits the reply
 * three ways for a BindPhoneCallback. The success code goes to success with the data. Code 201
 * goes to onAlreadyBound with the phone number read from data. Every other code goes to fail with
 * the message.
 */
package com.welvodor.breader.commonlib.request.login;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the SMS code for logging in with, binding or rebinding a phone number. When the number
 * already belongs to another account the server sends no code and answers 201 with
 * data.phoneNum; the caller asks the user and repeats with force.
 */
public class BindPhoneTask extends CommonRequest {

    public static final int CODE_ALREADY_BOUND = 201;

    public interface BindPhoneCallback extends RequestCallback {
        void onAlreadyBound(String phone);
    }

    /**
     * Kept in its own typed field so onAlreadyBound can be called without a cast.
     */
    private final BindPhoneCallback callback;

    public BindPhoneTask(Activity activity, String phoneNum, boolean force, BindPhoneCallback callback) {
        super(activity, callback);
        this.callback = callback;
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", phoneNum);
        params.put("force", force ? "1" : "0");
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/bindPhone", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // With no callback there is nobody to tell, so every result is swallowed here.
        if (callback == null) {
            return true;
        }
        if (code == keyCodeSuccess) {
            callback.success(data);
        } else if (code == CODE_ALREADY_BOUND) {
            // onParserData returns the data JSONObject itself, so phoneNum is normally read from
            // it. If data is anything else, for example null, an empty phone is passed instead.
            callback.onAlreadyBound(data instanceof JSONObject ? ((JSONObject) data).optString("phoneNum") : "");
        } else {
            callback.fail(message);
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) {
        return data;
    }
}
