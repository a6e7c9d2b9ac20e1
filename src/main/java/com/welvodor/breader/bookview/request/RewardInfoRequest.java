/*
 * Fetches the data for one book's reward panel. Posting starts in the constructor with only
 * bookId, and the reply's data object is mapped onto RewardInfo for the callback.
 */
package com.welvodor.breader.bookview.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.RewardInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 打赏：可选的打赏金额、读者余额与打赏过的读者；成功得到 RewardInfo
 */
public class RewardInfoRequest extends CommonRequest {

    public RewardInfoRequest(Activity activity, String bookId, RequestCallback callback) {
        super(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/book/rewardInfo", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // The data object is turned back into text and mapped field by field onto RewardInfo by
        // GsonUtils.
        return GsonUtils.fromJson(data.toString(), RewardInfo.class);
    }
}
