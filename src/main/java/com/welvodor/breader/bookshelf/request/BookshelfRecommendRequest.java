/*
 * Posts a page number to the recommendation endpoint when constructed and parses the reply into a
 * BookshelfRecommendModel. A caller pages through the results by creating one new request per
 * page.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.welvodor.breader.bookshelf.model.BookshelfRecommendModel;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of books recommended for an empty shelf (an empty page means no more).
 */
public class BookshelfRecommendRequest extends CommonRequest {

    public BookshelfRecommendRequest(Activity activity, int page, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<String, String>();
        // The page is sent as decimal text, so 2 becomes "2"; no range is checked here.
        params.put("page", String.valueOf(page));
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/recommend", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        return GsonUtils.fromJson(data.toString(), BookshelfRecommendModel.class);
    }
}
