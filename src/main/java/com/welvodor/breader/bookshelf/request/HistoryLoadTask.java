/*
 * Posts the user path and a filter code to the history list endpoint when constructed. The reply
 * is then mapped into a HistoryModel.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookshelf.model.HistoryModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the user's reading history: filter 0 all, 1 books bought, 2 books not bought.
 */
public class HistoryLoadTask extends CommonRequest {

    public HistoryLoadTask(Activity activity, String userPath, RequestCallback callback, int filter) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        // userPath goes into the map exactly as given, null included.
        params.put("userPath", userPath);
        // The filter is sent as decimal text; a value other than 0, 1 or 2 is sent without a
        // check.
        params.put("filter", String.valueOf(filter));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/history/list", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), HistoryModel.class);
    }
}
