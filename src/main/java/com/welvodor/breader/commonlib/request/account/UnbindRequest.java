/*
 * Posts the account type on construction and sorts the reply into three outcomes through its
 * Callback: success, the need-phone code, or fail with the server's message.
 */
package com.welvodor.breader.commonlib.request.account;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Unbinds a third-party account (type 0 WeChat, 1 QQ, 2 Weibo, 3 Huawei) from the logged-in user.
 * The server refuses with code 203 when it is the user's last way to log in and no phone is
 * bound; the caller then asks for a phone binding.
 */
public class UnbindRequest extends CommonRequest {

    public static final int CODE_NEED_BIND_PHONE = 203;

    public interface Callback extends RequestCallback {
        void onNeedBindPhone(String msg);
    }

    private final Callback callback;

    public UnbindRequest(Activity activity, int type, Callback callback) {
        super(activity, callback);
        this.callback = callback;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/unbind", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // With no callback the reply is dropped, and true is still returned.
        if (callback == null) {
            return true;
        }
        if (code == keyCodeSuccess) {
            // Unlike BindRequest, success stores no session or user.
            callback.success(data);
        } else if (code == CODE_NEED_BIND_PHONE) {
            // The server's message goes to the prompt unchanged, since this reply carries no other
            // data that is used.
            callback.onNeedBindPhone(message);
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
