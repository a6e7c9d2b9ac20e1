/*
 * Posts an empty request for the two agreement addresses and parses them into a two-element array.
 * Only when both addresses are non-empty are they saved to prefs before success is reported;
 * otherwise onRequestFailed is called with the message.
 */
package com.welvodor.breader.commonlib.request.config;

import android.text.TextUtils;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the user agreement and privacy policy addresses and stores them in the prefs the
 * agreement dialog links read (KEY_USER_PROTOCAL_URL, KEY_SECRET_PROTOCAL_URL).
 */
public class ProtocolRequest extends CommonRequest {

    public ProtocolRequest(RequestCallback listener) {
        super(null, listener);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/config/protocol", new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // optString yields an empty string for an absent key, so index 0 (user agreement) and
        // index 1 (privacy) are never null.
        return new String[]{data.optString("userProtocolUrl"), data.optString("secretProtocolUrl")};
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        String[] urls = (String[]) data;
        // Both addresses must be present. One empty address fails the whole request and leaves the
        // stored prefs untouched.
        if (code == keyCodeSuccess && !TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(urls[1])) {
            PrefUtils.putString("KEY_USER_PROTOCAL_URL", urls[0]);
            PrefUtils.putString("KEY_SECRET_PROTOCAL_URL", urls[1]);
            onRequestSuccess(data);
        } else {
            onRequestFailed(msg);
        }
        return true;
    }
}
