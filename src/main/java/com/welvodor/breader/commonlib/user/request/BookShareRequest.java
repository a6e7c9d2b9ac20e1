/*
 * Posts the book id to the book-share endpoint, with no Activity, as soon as it is built. It maps
 * the reply's data onto DebugShareInfoModel for the callback.
 */
package com.welvodor.breader.commonlib.user.request;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.model.DebugShareInfoModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Gets the share page the server makes for the book.
 */
public class BookShareRequest extends CommonRequest {

    public BookShareRequest(String bookId, RequestCallback callback) {
        super(null, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/share/bookShare", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // All fields come from Gson's mapping of the data object's text; nothing is checked here.
        return GsonUtils.fromJson(data.toString(), DebugShareInfoModel.class);
    }
}
