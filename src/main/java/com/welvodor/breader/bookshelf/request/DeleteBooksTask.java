/*
 * Fire-and-forget delete on the shelf endpoint: there is no activity or callback, the post is sent
 * on construction, and the reply is discarded by returning null.
 */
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
        // The caller supplies ids that are already comma-joined.
        params.put("bookIds", bookIds);
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/delete", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        return null;
    }
}
