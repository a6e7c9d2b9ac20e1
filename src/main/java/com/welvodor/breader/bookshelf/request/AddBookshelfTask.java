/*
 * Posts the chosen ids to the add endpoint as soon as it is constructed. It then parses the
 * reply's data object into an AddBookshelfModel for the callback.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;
import android.text.TextUtils;

import com.welvodor.breader.bookshelf.model.AddBookshelfModel;

import java.util.List;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds books to the user's shelf on the server; the reply holds the added books to store locally.
 */
public class AddBookshelfTask extends CommonRequest {

    public AddBookshelfTask(Activity activity, List<String> bookIds, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<String, String>();
        // The ids are comma-joined, so ["12","34"] becomes "12,34"; an empty list sends an empty
        // string.
        params.put("bookIds", TextUtils.join(",", bookIds));
        // The post starts in the constructor, so creating the task is the same as sending it.
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/add", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        return GsonUtils.fromJson(data.toString(), AddBookshelfModel.class);
    }
}
