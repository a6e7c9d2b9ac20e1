/*
 * Posts with no parameters to the push-recommend endpoint as soon as it is built. The reply is
 * then parsed into a BookshelfPushRecommendModel and handed to the listener.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.welvodor.breader.bookshelf.model.BookshelfPushRecommendModel;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the books the server pushes onto the shelf as recommendations.
 */
public class PushRecommendRequest extends CommonRequest {

    public PushRecommendRequest(Activity activity, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<String, String>();
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/pushRecommend", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // The whole data object is turned back into text before GsonUtils maps it onto the model.
        return GsonUtils.fromJson(data.toString(), BookshelfPushRecommendModel.class);
    }
}
