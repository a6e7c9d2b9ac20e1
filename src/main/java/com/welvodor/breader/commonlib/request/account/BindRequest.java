/*
 * Builds the form from the constructor arguments and posts it at once. onHandleCode, an override
 * from CommonRequest, sorts the reply into success, the already-bound code or any other failure.
 * onParserData passes the JSON data through unchanged.
 */
package com.welvodor.breader.commonlib.request.account;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logs in with, or binds to the logged-in account, a third-party account (type 0 WeChat, 1 QQ,
 * 2 Weibo, 3 Huawei; token as the platform gave it). When that account already belongs to another
 * user the server answers code 201 with data.phoneNum, and the caller asks before repeating the
 * request with force. A successful reply may carry a new session and the user, which are stored
 * before success is called.
 */
public class BindRequest extends CommonRequest {

    public static final int CODE_ALREADY_BOUND = 201;

    public interface Callback extends RequestCallback {
        /** The third-party account is bound to the account shown by phone. */
        void onAlreadyBound(String phone);
    }

    private final Callback callback;

    public BindRequest(Activity activity, int type, String token, boolean force, Callback callback) {
        super(activity, callback);
        this.callback = callback;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // A null token is sent as an empty string, so the form never holds null.
        params.put("token", token == null ? "" : token);
        // Sent as 1 or 0; the retry after onAlreadyBound passes true.
        params.put("force", force ? "1" : "0");
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/bind", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // Data that is missing or not an object becomes an empty object, so the code below never
        // dereferences null, and optString then gives an empty phone.
        JSONObject json = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        if (code == keyCodeSuccess) {
            LoginReply.save(json);
            if (callback != null) {
                callback.success(data);
            }
        } else if (code == CODE_ALREADY_BOUND) {
            if (callback != null) {
                callback.onAlreadyBound(json.optString("phoneNum"));
            }
        } else if (callback != null) {
            // Every code other than the two above goes to fail with the server's message.
            callback.fail(message);
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) {
        return data;
    }
}
