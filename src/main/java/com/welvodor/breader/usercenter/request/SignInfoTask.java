/*
 * Posts with no parameters on construction and builds a BKSignInfo from the reply: the four counts
 * and the explain text are read by key, and the week array is read through Gson.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.model.BKSignInfo;
import com.welvodor.breader.usercenter.model.WeekInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sign-in week (seven days with their states) and the user's sign-in counts, as a BKSignInfo.
 */
public class SignInfoTask extends CommonRequest {

    public SignInfoTask(Activity activity, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/signInfo", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        JSONArray weekInfos = data.optJSONArray("weekInfos");
        // Without weekInfos the whole result is null, even if the counts are present.
        if (weekInfos == null) {
            return null;
        }
        BKSignInfo info = new BKSignInfo();
        // optInt gives 0 for a missing or non-numeric key, and optString never returns null, so
        // absent fields read as 0 or as text.
        info.setSignInNum(data.optInt("signInNum"));
        info.setUnSignNum(data.optInt("unSignNum"));
        info.setSignBalance(data.optInt("signBalance"));
        info.setSignGetScrolls(data.optInt("signGetScrolls"));
        info.setSignExplain(data.optString("signExplain"));
        // Wrapped in a new ArrayList because setWeekInfos takes an ArrayList; the copy also keeps
        // the stored list separate from the parser's own list.
        info.setWeekInfos(new ArrayList<>(GsonUtils.fromJsonList(weekInfos.toString(), WeekInfo.class)));
        return info;
    }
}
