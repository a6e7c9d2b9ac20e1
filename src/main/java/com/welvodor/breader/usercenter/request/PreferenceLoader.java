/*
 * Posts with no parameters on construction and has Gson read the whole data object into
 * PreferenceInfo, whose sex stays -1 when the reply carries none.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.model.PreferenceInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user's reading preference, as a PreferenceInfo.
 */
public class PreferenceLoader extends CommonRequest {

    public PreferenceLoader(Activity activity, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/preference", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(data.toString(), PreferenceInfo.class);
    }
}
