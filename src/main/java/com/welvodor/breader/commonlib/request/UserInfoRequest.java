/*
 * Fetches the current user's profile and builds one UserInfo from three optional sub-objects of
 * the reply data. It saves the result through UserInfoManager during parsing, before the listener
 * hears anything. Code handling and transport callbacks forward to the listener the same way as
 * the other common requests: success code to success, anything else to fail, and cancel to no one.
 */
package com.welvodor.breader.commonlib.request;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UserInfoRequest extends CommonRequest {

    public UserInfoRequest(RequestCallback listener) {
        // No context is passed, so the request runs without an activity.
        super(null, listener);
        this.requestAdvancedEncrypt();
        HashMap<String, String> params = new HashMap<String, String>();
        String url = GlobalConfig.getApiHost() + "/api/user/userInfo";
        // The empty message is the loading text, passed along with the request.
        this.onStartTaskPost(url, params, "");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        if (code == keyCodeSuccess) {
            if (listener != null) {
                listener.success(data);
            }
        } else {
            if (listener != null) {
                listener.fail(message);
            }
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        UserInfo userInfo;
        try {
            // Starts from an empty UserInfo so the vip and video fields still have an object to
            // fill when "userInfo" is absent or not an object (optJSONObject returns null then).
            userInfo = new UserInfo();
            JSONObject userInfoJSONObject = data.optJSONObject("userInfo");
            if (userInfoJSONObject != null) {
                // Replaces the default with the parsed profile. The two fields assigned below are
                // set after this, so they override any values of the same fields parsed here.
                userInfo = GsonUtils.fromJson((userInfoJSONObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(userInfoJSONObject):userInfoJSONObject.toString(), UserInfo.class);
            }

            JSONObject vipInfoJSONObject = data.optJSONObject("vipInfo");
            if (vipInfoJSONObject != null) {
                // Set only when present; otherwise the value parsed from the profile, or the
                // default, stays.
                userInfo.vipInfo = GsonUtils.fromJson((vipInfoJSONObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(vipInfoJSONObject):vipInfoJSONObject.toString(),
                        UserInfo.VipInfo.class);
            }

            JSONObject incentiveVideoInfoJSONObject = data.optJSONObject("incentiveVideoInfo");
            if (incentiveVideoInfoJSONObject != null) {
                userInfo.incentiveVideoInfo = GsonUtils.fromJson((incentiveVideoInfoJSONObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(incentiveVideoInfoJSONObject):incentiveVideoInfoJSONObject.toString(),
                        UserInfo.IncentiveVideoInfo.class);
            }

            // Saved even when only some parts exist, e.g. data holding just vipInfo saves an
            // otherwise empty UserInfo with vipInfo set.
            UserInfoManager.getInstance().saveUserInfo(userInfo);
            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }

        return true;
    }

    @Override
    public void onRequestSuccess(Object object) {
        if (listener != null) {
            listener.success(object);
        }
    }

    @Override
    public void onRequestCancel() {

    }


}
