/*
 * Sends a post with no parameters to the banner endpoint from its constructor. The parsed
 * BannerRecommendModel then goes to the callback.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.welvodor.breader.bookshelf.model.BannerRecommendModel;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the groups of the shelf's header banner.
 */
public class BannerRecommendRequest extends CommonRequest {

    public BannerRecommendRequest(Activity activity, RequestCallback listener) {
        super(activity, listener);
        // The map stays empty because this endpoint takes no fields of its own.
        HashMap<String, String> params = new HashMap<String, String>();
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/bannerRecommend", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // The data object is turned back into text, and GsonUtils maps it onto
        // BannerRecommendModel's fields.
        return GsonUtils.fromJson(data.toString(), BannerRecommendModel.class);
    }
}
