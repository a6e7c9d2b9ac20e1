/*
 * Sending happens in the constructor, with bookId as the only field. On success the callback gets
 * a BooksEndlInfoModel parsed from the reply text, which holds the rows, the serial state and the
 * urge count in one object.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookview.model.BooksEndlInfoModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书籍完结页：推荐行、连载状态与催更信息；成功得到 BooksEndlInfoModel
 */
public class BookEndInfoRequest extends CommonRequest {

    public BookEndInfoRequest(String bookId, Activity activity, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/endInfo", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The whole data object is turned back into text for the parse.
        return GsonUtils.fromJson(data.toString(), BooksEndlInfoModel.class);
    }
}
