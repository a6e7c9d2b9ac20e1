/*
 * Posts sex as a decimal string from inside the constructor, so 1 becomes "1"; any int is sent as
 * given, -1 included.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Saves the reading preference (sex 1 men's books, 0 women's books).
 */
public class PreferenceSaver extends CommonRequest {

    public PreferenceSaver(Activity activity, int sex, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("sex", String.valueOf(sex));
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/savePreference", params, "请稍后...");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Returns the reply data unchanged, and nothing is saved locally here.
        return data;
    }
}
