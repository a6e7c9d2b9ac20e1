package com.welvodor.breader.bookshelf.request;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes the given books (comma-joined ids) from the user's shelf on the server.
 */
public class DeleteBooksTask extends CommonRequest {

    public DeleteBooksTask(String bookIds) {
        super(null, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookIds", bookIds);
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/delete", params, "");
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
