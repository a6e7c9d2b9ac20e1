/*
 * Posts the book id and the reward id to the reward endpoint when constructed, and passes the raw
 * data object to the callback unparsed.
 */
package com.welvodor.breader.commonlib.request.interaction;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tips the book's author the reward's amount from the reader's balance.
 */
public class RewardPayTask extends CommonRequest {

    public RewardPayTask(Activity activity, String bookId, String rewardId, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // No amount is sent from here; the request carries only the two ids.
        params.put("rewardId", rewardId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/reward", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Returns the data JSONObject as it is, and callers read whatever fields they need from
        // it.
        return data;
    }
}
