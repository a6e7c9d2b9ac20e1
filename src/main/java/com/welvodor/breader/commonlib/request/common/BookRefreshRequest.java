/*
 * Posts the id list and the refresh flag on construction. onParserData wraps the reply's data
 * object under a "data" key, so the caller reads the profile with getJSONObject("data") on the
 * result.
 */
package com.welvodor.breader.commonlib.request.common;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Refreshes the reader profile (personas) the server derives from the reader's books; forceRefresh
 * recomputes it instead of returning the cached one. Sent on construction; success gets a
 * JSONObject whose "data" holds the profile key/value pairs.
 */
public class BookRefreshRequest extends CommonRequest {

    public BookRefreshRequest(Activity activity, String bookIds, boolean forceRefresh, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        // A null id list is sent as an empty string; the ids travel as one string that the caller
        // has already joined.
        params.put("bookIds", bookIds == null ? "" : bookIds);
        params.put("forceRefresh", forceRefresh ? "1" : "0");
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/personas", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        JSONObject result = new JSONObject();
        // JSONObject.put is declared to throw JSONException, which the throws clause passes up.
        result.put("data", data);
        return result;
    }
}
