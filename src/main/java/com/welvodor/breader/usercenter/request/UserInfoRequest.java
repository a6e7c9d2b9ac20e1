/*
 * Sends the profile edit from the constructor, as a plain post or, when an image path is given, a
 * file post. The UserInfo passed in is kept so onParserData can carry two of its fields over to
 * the parsed reply. onHandleCode and onRequestFailed forward results straight to the listener.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Saves the edited profile: nickname, sex, birthday and area, plus the head image file as part
 * "avatar" when imagePath is not empty. The reply's userInfo (with the new avatarUrl) is saved
 * locally, keeping the VIP and incentive info the reply does not carry.
 */
public class UserInfoRequest extends CommonRequest {
    /**
     * Read only in onParserData, for the two fields the reply lacks.
     */
    private final UserInfo userInfo;

    public UserInfoRequest(Activity activity, String imagePath, UserInfo userInfo, RequestCallback listener) {
        super(activity, listener);
        this.userInfo = userInfo;
        // Called before either start call below, since both start calls are made inside this
        // constructor.
        this.requestAdvancedEncrypt();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickname", userInfo.getNickname());
        params.put("sex", userInfo.getSex());
        params.put("birthday", userInfo.getBirthday());
        params.put("area", userInfo.getArea());
        String url = GlobalConfig.getApiHost() + "/api/user/updateUserInfo";
        // A null or empty path sends a plain post; otherwise the file is attached without checking
        // that it exists.
        if (TextUtils.isEmpty(imagePath)) {
            this.onStartTaskPost(url, params, "请稍后...");
        } else {
            HashMap<String, File> files = new HashMap<String, File>();
            files.put("avatar", new File(imagePath));
            this.onStartTaskPostFile(url, params, files, "请稍后...");
        }
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        // A success code passes data to listener.success and returns true. Any other code passes
        // msg to listener.fail and returns false, and both calls are skipped when listener is
        // null.
        if (code == keyCodeSuccess) {
            if (listener != null) {
                listener.success(data);
            }
            return true;
        }
        if (listener != null) {
            listener.fail(msg);
        }
        return false;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        JSONObject userInfoJSONObject = data.optJSONObject("userInfo");
        // Without userInfo in the reply, nothing is saved and null is returned.
        if (userInfoJSONObject == null) {
            return null;
        }
        UserInfo saved = GsonUtils.fromJson(userInfoJSONObject.toString(), UserInfo.class);
        saved.vipInfo = userInfo.vipInfo;
        saved.incentiveVideoInfo = userInfo.incentiveVideoInfo;
        // Saved before returning, so the stored copy already has the kept vipInfo and
        // incentiveVideoInfo.
        UserInfoManager.getInstance().saveUserInfo(saved);
        return saved;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return false;
    }
}
