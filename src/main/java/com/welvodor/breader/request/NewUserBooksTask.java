/*
 * Fetches the recommended book list for new users by POSTing an empty form when the task is
 * constructed. onParserData turns the response's bookInfoList array into a List<BookInfo>.
 * onHandleCode sends a success code to the callback's success, and any other code, with its
 * message, to fail.
 */
package com.welvodor.breader.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新用户书籍推荐列表请求任务
 */
@NBSInstrumented
public class NewUserBooksTask extends CommonRequest {
    public NewUserBooksTask(Activity context, RequestCallback callback) {
        super(context, callback);

        String url = GlobalConfig.getApiHost() + "/api/operation/getBooksForNewUser";
        HashMap<String, String> formData = new HashMap<String, String>();
        onStartTaskPost(url, formData, "");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object responseObj) {
        if (code == keyCodeSuccess){
            onRequestSuccess(responseObj);
        }else {
            onRequestFailed(msg);
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        JSONArray json = data.optJSONArray("bookInfoList");
        // The array is serialised back to JSON text through the NBS wrapper, and GsonUtils then
        // maps that text into BookInfo objects.
        List<BookInfo> bookInfoList = GsonUtils.fromJsonList(
                !(json instanceof JSONArray) ? json.toString() : NBSJSONArrayInstrumentation.toString(json),
                BookInfo.class);
        return bookInfoList;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null){
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestSuccess(Object data) {
        // Both forwarding methods return quietly when no callback was given.
        if (listener != null){
            listener.success(data);
        }
    }
}
