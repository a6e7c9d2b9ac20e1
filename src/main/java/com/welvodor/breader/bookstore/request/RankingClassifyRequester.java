/*
 * Loads the ranking classifies for userPath and parses them into RankingClassifyModel, whose
 * rankingIds then go to requestRankingBookList for each ranking's books.
 */
package com.welvodor.breader.bookstore.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.bookstore.model.RankingClassifyModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 排行榜的分类及各分类下的榜单
 */
public class RankingClassifyRequester extends CommonRequest {

    public RankingClassifyRequester(Activity activity, String userPath, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        // The only parameter, put as given, so a null userPath stays null in the map.
        params.put("userPath", userPath);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/bookstore/rankingClassify", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The whole data object maps to the model, with classifyList read from its top level.
        return GsonUtils.fromJson(data.toString(), RankingClassifyModel.class);
    }
}
