/*
 * BindRequest and LoginPhoneRequest call this on a success reply. It handles the two parts
 * independently, so a reply with only userInfo updates the user without switching accounts.
 */
package com.welvodor.breader.commonlib.request.account;

import android.text.TextUtils;

import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.event.SwitchAccountEvent;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Stores what a login or bind reply carries: "sessionKey" (the new session, sent back as the
 * sessionid cookie) and "userInfo" (the account). Either may be absent, e.g. when an already
 * logged-in user binds a platform.
 */
final class LoginReply {

    private LoginReply() {
    }

    static void save(JSONObject data) {
        if (data == null) {
            return;
        }
        String sessionKey = data.optString("sessionKey");
        // An empty or missing sessionKey keeps the current session and posts no event, since
        // optString returns an empty string for a missing key.
        if (!TextUtils.isEmpty(sessionKey)) {
            // The session is stored before the event is posted, so subscribers that sync the shelf
            // already use the new session.
            UserInfoManager.setSessionKey(sessionKey);
            // another account now: the shelf syncs with it, as after a logout
            EventBus.getDefault().post(new SwitchAccountEvent());
        }
        JSONObject user = data.optJSONObject("userInfo");
        if (user != null) {
            UserInfo userInfo = GsonUtils.fromJson(user.toString(), UserInfo.class);
            // A null parse result leaves the stored user unchanged.
            if (userInfo != null) {
                UserInfoManager.getInstance().saveUserInfo(userInfo);
            }
        }
    }
}
