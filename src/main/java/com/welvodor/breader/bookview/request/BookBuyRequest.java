/*
 * The two constructors use different endpoints, and both send at once. The chapter form posts
 * bookId, chapterId and the autoBuy flag to the same buyChapter path that ChapterRequest.buy uses;
 * the whole-book form posts only bookId. onHandleCode picks the no-balance path by callback type,
 * and a success hands back the raw reply JSON.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 购买：一章（chapterId，autoBuy 之后自动购买）或整本书。余额不足时单章购买回调 onPurchaseDone（去充值），
 * 整本购买回调 fail。
 */
public class BookBuyRequest extends CommonRequest {

    public interface BuyCallback extends RequestCallback {
        void onPurchaseDone(String message);
    }

    public BookBuyRequest(String bookId, String chapterId, boolean autoBuy, Activity activity, BuyCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // A null chapterId is sent as an empty string.
        params.put("chapterId", chapterId == null ? "" : chapterId);
        params.put("autoBuy", autoBuy ? "1" : "0");
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/buyChapter", params, "");
    }

    public BookBuyRequest(String bookId, Activity activity, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/buyBook", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Only the chapter constructor can store a BuyCallback. The whole-book constructor takes a
        // plain RequestCallback, so for it this check fails and the code goes to CommonRequest.
        if (code == ChapterRequest.CODE_NO_BALANCE && listener instanceof BuyCallback) {
            ((BuyCallback) listener).onPurchaseDone(msg);
            return true;
        }
        return super.onHandleCode(code, msg, data);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
