/*
 * Posts the chosen sex and the current forceReset flag to the agree endpoint and reads vId from
 * the reply. On success with a non-empty vId it stores vId as the guest name, then calls
 * onRequestSuccess; otherwise it reports failure.
 */
package com.welvodor.breader.commonlib.request.user;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The new user agrees and picks a reading preference (sex: 1 female, 0 male). The server answers
 * with the guest id (vId), which becomes the guest name every later request sends. forceReset
 * asks for a new guest even when this device already had one.
 */
public class AgreeRequest extends CommonRequest {
    /**
     * Static, and read only when a request is built, so it must be set before construction and
     * stays set for later requests until it is changed.
     */
    public static boolean forceReset;

    public AgreeRequest(Activity activity, int sex, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sex", String.valueOf(sex));
        params.put("forceReset", forceReset ? "1" : "0");
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/agree", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return data.optString("vId");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // The guest name is saved before onRequestSuccess, so callbacks already see it. An absent
        // vId comes back from optString as an empty string and counts as failure.
        if (code == keyCodeSuccess && !TextUtils.isEmpty((String) data)) {
            UserInfoManager.setGuestName((String) data);
            onRequestSuccess(data);
        } else {
            onRequestFailed(msg);
        }
        return true;
    }
}
