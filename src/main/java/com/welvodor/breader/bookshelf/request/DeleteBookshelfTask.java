/*
 * Posts ids to the history delete endpoint, unlike DeleteBooksTask, which targets the shelf, and
 * hands the raw data object to the callback.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Removes the given books (comma-joined ids) from the user's reading history.
 */
public class DeleteBookshelfTask extends CommonRequest {

    public DeleteBookshelfTask(Activity activity, String bookIds, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookIds", bookIds);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/history/delete", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The data object is returned unparsed, so the callback receives the JSONObject itself.
        return data;
    }
}
