package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.welvodor.breader.bookshelf.model.NoticeModel;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the lines of the shelf's notice bar.
 */
public class NoticeRequest extends CommonRequest {

    public NoticeRequest(Activity activity, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<String, String>();
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/notice", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        if (code != 100 && listener != null) {
            listener.fail(message);
        }
        return code != 100;
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        return GsonUtils.fromJson(data.toString(), NoticeModel.class);
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object object) {
        if (listener != null) {
            listener.success(object);
        }
    }

    @Override
    public void onRequestCancel() {
    }
}
