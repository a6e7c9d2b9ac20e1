package com.welvodor.breader.bookshelf.request;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the shelf's book ids in shelf order (comma-joined), so the server's shelf matches the local one.
 */
public class BookUpdateRequest extends CommonRequest {

    public BookUpdateRequest(String bookIds) {
        super(null, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookIds", bookIds);
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/sync", params, "");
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
        return null;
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
