/*
 * Asks the server which chapter a reading percentage falls in and parses the reply into a
 * BookInfo; posting starts in the constructor. A reply carrying ChapterRequest.CODE_NO_BOOK goes
 * to the callback's own onError instead of the base handling, which is why the callback must be a
 * JumpCallback.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 按进度跳章：percent（0–100）落在哪一章，回复该章的 BookInfo（不带正文）
 */
public class JumpChapterRequest extends CommonRequest {

    /**
     * Adds an error hook carrying the server's code and message, used for the missing-book reply.
     */
    public interface JumpCallback extends RequestCallback {
        void onError(int errorCode, String errorMessage);
    }

    public JumpChapterRequest(String bookId, float percent, Activity activity, JumpCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // percent is sent as Float.toString output, e.g. 37.5f becomes "37.5" and 100f becomes
        // "100.0".
        params.put("percent", String.valueOf(percent));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/jumpChapter", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Returns true without reaching super.onHandleCode; with no listener the code falls
        // through to the base class.
        if (code == ChapterRequest.CODE_NO_BOOK && listener != null) {
            ((JumpCallback) listener).onError(code, msg);
            return true;
        }
        return super.onHandleCode(code, msg, data);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The data object is turned back into text and mapped onto BookInfo by GsonUtils.
        return GsonUtils.fromJson(data.toString(), BookInfo.class);
    }
}
