/*
 * Posts with no parameters to the notice endpoint when constructed. The reply becomes a
 * NoticeModel that NoticeView.setDataAndClickListener can display.
 */
package com.welvodor.breader.bookshelf.request;

import android.app.Activity;

import com.welvodor.breader.bookshelf.model.NoticeModel;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the lines of the shelf's notice bar.
 */
public class NoticeRequest extends CommonRequest {

    public NoticeRequest(Activity activity, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<String, String>();
        this.onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookshelf/notice", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        // NoticeView copes with a null or empty noticeInfoList, so a reply without notices shows a
        // blank bar.
        return GsonUtils.fromJson(data.toString(), NoticeModel.class);
    }
}
