/*
 * Building the request sends it at once, with bookId, batchId and chapterNum as POST fields. The
 * no-balance code goes to onChargeRequired and any other code to CommonRequest's handling; a
 * success passes the raw reply JSON through.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 批量购买 batchId 一档（从 chapterNum 起）；余额不足时回调 onChargeRequired
 */
public class BatchBuyRequest extends CommonRequest {

    public interface Callback extends RequestCallback {
        void onChargeRequired(String message);
    }

    public BatchBuyRequest(String bookId, String batchId, int chapterNum, Activity activity, Callback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("batchId", batchId);
        params.put("chapterNum", String.valueOf(chapterNum));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/batchBuy", params, "");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // The constructor only accepts a Callback, so the cast holds whenever listener is set.
        // Returning true keeps the code away from the default handling.
        if (code == ChapterRequest.CODE_NO_BALANCE && listener != null) {
            ((Callback) listener).onChargeRequired(msg);
            return true;
        }
        return super.onHandleCode(code, msg, data);
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data;
    }
}
