/*
 * Sends a reader's error report for one chapter to the server. The post starts inside the
 * constructor, so building the object sends it: bookId, chapterNum and type go as text fields and
 * the page picture goes as a byte-array file under "image". The reply's data object is passed back
 * unparsed.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 正文报错：错误类型（0–3）与当前页截图（JPEG）
 */
public class FeedbackRequest extends CommonRequest {
    /** Reports made in this run of the app; the reader stops sending past 20. */
    public static int count;

    /**
     * chapterNum and type are sent as decimal strings, and the image array is placed in the file
     * map exactly as given.
     */
    public FeedbackRequest(Activity activity, String bookId, int chapterNum, int type, byte[] image, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("chapterNum", String.valueOf(chapterNum));
        params.put("type", String.valueOf(type));
        HashMap<String, byte[]> files = new HashMap<String, byte[]>();
        files.put("image", image);
        onStartTaskPostFileByteArray(GlobalConfig.getApiHost() + "/api/book/feedback", params, files, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Callers receive the reply's data object itself, and no model is built from it.
        return data;
    }
}
