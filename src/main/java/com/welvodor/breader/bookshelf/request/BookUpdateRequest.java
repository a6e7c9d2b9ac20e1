/*
 * Fire-and-forget sync: no activity or callback is given, the post starts in the constructor, and
 * the reply is ignored.
 */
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
        // The string is sent as given, so the caller must join the ids in shelf order.
        params.put("bookIds", bookIds);
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/sync", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // Returns null because nothing receives the parsed result.
        return null;
    }
}
