/*
 * Adapts BaseRequest's callbacks to the downloadListener field it inherits: a failure's text goes
 * to fail and a result goes to success. Either is dropped when no listener is set.
 */
package com.melrevia.common.net;

import com.melrevia.common.b.BaseRequest;

import org.json.JSONObject;

/**
 * A BaseRequest used only for file downloads (onStartSyncTaskGetFile / onStartAsyncTaskGetFile);
 * it has no activity, no callback and no dialog, and parses nothing.
 */
public class DownloadRequest extends BaseRequest {

    public DownloadRequest() {
        super(null, null);
        disableEncrypt();
    }

    @Override
    public boolean onRequestFailed(String error) {
        // The caller gets the failure from the listener or the thrown exception; no toast.
        if (downloadListener != null) {
            downloadListener.fail(error);
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) {
        // The JSON object is returned unchanged; nothing is parsed out of it.
        return data;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (downloadListener != null) {
            downloadListener.success(data);
        }
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // Returns false for every code and message.
        return false;
    }

    @Override
    public void onRequestCancel() {
    }
}
