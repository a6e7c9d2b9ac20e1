/*
 * Requests deletion of the current user account by POSTing an empty form to /api/user/destroy as
 * soon as the task is constructed, with "正在注销..." as the message text. It relays the outcome to
 * the callback's success or fail.
 */
package com.welvodor.breader.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户注销请求任务
 */
public class LogoutTask extends CommonRequest {
    public LogoutTask(Activity context, RequestCallback callback) {
        super(context, callback);
        // Advanced encryption is requested before onStartTaskPost, so the setting is in place
        // before the request starts.
        requestAdvancedEncrypt();

        String url = GlobalConfig.getApiHost() + "/api/user/destroy";
        HashMap<String, String> formData = new HashMap<String, String>();
        onStartTaskPost(url, formData, "正在注销...");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object responseObj) {
        // Any code other than keyCodeSuccess goes to onRequestFailed with the server message.
        if (code == keyCodeSuccess) {
            onRequestSuccess(responseObj);
        } else {
            onRequestFailed(msg);
        }

        return true;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null) {
            listener.success(data);
        }
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return null;
    }

    @Override
    public void onRequestCancel() {
    }
}
