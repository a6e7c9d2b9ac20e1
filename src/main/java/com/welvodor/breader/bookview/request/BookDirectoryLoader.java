/*
 * Creating the loader posts bookId, chapterNum and direction immediately. direction is sent
 * exactly as given, so callers must pass "1" or "0". The reply is read back as text into
 * BookDirectoryList, whose shape decides which keys are used.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.read.BookDirectoryList;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 目录分页：direction "1" 取从 chapterNum 起的章节，"0" 取 chapterNum 之前的章节；成功得到 BookDirectoryList
 */
public class BookDirectoryLoader extends CommonRequest {

    public BookDirectoryLoader(Activity activity, String bookId, int chapterNum, String direction, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        // The page is anchored at chapterNum, sent as decimal text.
        params.put("chapterNum", String.valueOf(chapterNum));
        params.put("direction", direction);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/directory", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), BookDirectoryList.class);
    }
}
