/*
 * Claims the bookstore gift with no parameters. Parsing stores the reply's needGift flag in
 * preferences and returns the giftMsg text.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书城礼包领取
 */
public class StoreGiftRequest extends CommonRequest {

    public StoreGiftRequest(Activity activity, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/storeGift", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The reply says whether the gift icon is still wanted ("1" hides it); BookstoreFragment
        // reads it back from fy_gift_key.
        String needGift = data.optString("needGift");
        // Only a non-empty needGift overwrites the stored value, so a reply without it leaves the
        // previous flag in place.
        if (!TextUtils.isEmpty(needGift)) {
            PrefUtils.putString("fy_gift_key", needGift);
        }
        // optString yields "" when giftMsg is missing, so the result is never null.
        return data.optString("giftMsg");
    }
}
