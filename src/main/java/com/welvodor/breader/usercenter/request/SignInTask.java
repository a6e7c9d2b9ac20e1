/*
 * Posts a sign-in request carrying weekId and drawNum to the API host's /api/user/signIn and
 * routes the reply to a RequestCallback. The constructor starts the post at once, so building the
 * object is what sends the request. onHandleCode sorts the response codes: success and code 202
 * both store today's date under "lastSignKey", code 105 sends the user to login, and codes 159/160
 * report failure. onParserData turns the "drawInfo" array into a list of DrawInfo objects.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.usercenter.model.DrawInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到请求
 */
public class SignInTask extends CommonRequest{

    public SignInTask(Activity activity, String weekId, String  drawNum, RequestCallback listener) {
        super(activity, listener);

        String url = GlobalConfig.getApiHost() + "/api/user/signIn";
        Map<String, String> params = new HashMap<>();
        params.put("weekId", weekId);
        params.put("drawNum", drawNum);

        onStartTaskPost(url, params, "");
    }

    @Override
    public boolean onHandleCode(int errorCode, String errorMessage, Object data) {
        // Code 152 is claimed as handled without calling the listener, so the caller gets neither
        // success nor fail.
        if (errorCode == 152) {
            return true;
        }else if(errorCode == 105){
            AppUtils.showToast(errorMessage, false);
            FlagHolder flagHolder = new FlagHolder();
            flagHolder.setFlag(false);
            EventBus.getDefault().post(flagHolder);
            PageNavigator.openLogin();
            return true;
        } else if (errorCode == keyCodeSuccess) {
            // The date is stored before the callback runs, so a listener that reads "lastSignKey"
            // already sees today's value.
            PrefUtils.putString("lastSignKey", AppUtils.getCurrentDate());
            if(listener != null){
                listener.success(data);
            }
            return true;
        }else if(errorCode ==202){
            PrefUtils.putString("lastSignKey", AppUtils.getCurrentDate());
            if(listener != null){
                listener.success(errorCode);
            }
            return true;
        }else if (errorCode ==159 || errorCode ==160 ){
            if (listener != null) {
                listener.fail(errorMessage);
            }
            return true;
        }
        // Any other code returns false, leaving it unhandled by this class.
        return false;
    }

    @Override
    public Object onParserData(JSONObject responseJson) throws JSONException {
        // A missing or malformed "drawInfo" array is caught by the broad catch and yields null
        // instead of throwing, even though JSONException is declared.
        try {
            List<DrawInfo> drawInfoList = new ArrayList<>();
            JSONArray drawInfoArray = responseJson.getJSONArray("drawInfo");
            DrawInfo info = null;
            for (int i=0;i<drawInfoArray.length();i++) {
                info = new DrawInfo();
                JSONObject jsonObj = drawInfoArray.getJSONObject(i);
                String title = jsonObj.optString("title");
                info.setTitle(title + "");
                info.setDrawId(jsonObj.optString("picUrl") + "");
                drawInfoList.add(info);
            }
            return drawInfoList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Transport-level failures are always passed to fail and claimed as handled.
     */
    @Override
    public boolean onRequestFailed(String errorMessage) {
        if(listener != null){
            listener.fail(errorMessage);
        }
        return true;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestSuccess(Object otherModel) {
        if (listener != null) {
            listener.success(otherModel);
        }
    }


}
