/*
 * Asks the API host's /api/update endpoint for update information and returns it as an UpdateInfo
 * through a RequestCallback, caching the latest values in preferences. Either constructor sends
 * the post at once with no form parameters; the second also passes a body string. On success
 * onParserData reads the "updateInfo" object, fills the model and stores its force flag, content,
 * url and version. Code 118 instead clears the stored content, url and version and reports
 * failure.
 */
package com.welvodor.breader.usercenter.task.update;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.model.UpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoTask extends CommonRequest {

    public UpdateInfoTask(Activity activity, RequestCallback listener) {
        super(activity, listener);
        String url = GlobalConfig.getApiHost() + "/api/update";
        Map<String, String> params = new HashMap<>();
        onStartTaskPost(url, params, "");
    }

    /**
     * "" + body turns a null body into the text "null".
     */
    public UpdateInfoTask(Activity activity, String body, RequestCallback listener) {
        super(activity, listener);
        String url = GlobalConfig.getApiHost() + "/api/update";
        Map<String, String> params = new HashMap<>();
        onStartTaskPost(url, params, "" + body);
    }

    @Override
    public boolean onHandleCode(int errorCode, String errorMessage, Object data) {
        // Only the success code returns false. Every other code is reported as handled, and only
        // 118 also calls the listener.
        if (errorCode == keyCodeSuccess) {
            return false;
        } else if (errorCode == 118) {
            // Only the three string keys are cleared; "lastUpdateIsForce" keeps its previous
            // value.
            PrefUtils.putString("lastUpdateInfo", "");
            PrefUtils.putString("lastUpdateUrl", "");
            PrefUtils.putString("lastUpdateVersion", "");
            if (listener != null) {
                listener.fail(errorMessage);
            }
            return true;
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject responseJson) throws JSONException {
        try {
            UpdateInfo updateInfo = new UpdateInfo();
            // If "updateInfo" is absent, optJSONObject gives null and the next line throws; the
            // catch then returns null as the parsed result.
            JSONObject infoJson = responseJson.optJSONObject("updateInfo");
            updateInfo.setForce(infoJson.optBoolean("isForce"));
            updateInfo.setUrl(infoJson.optString("url"));
            updateInfo.setContent(infoJson.optString("content"));
            updateInfo.setTitle(infoJson.optString("title"));
            updateInfo.setVersion(infoJson.optString("version") + "");

            // Preferences are written only after every field is read into the model, so an earlier
            // parse failure leaves the cached values unchanged.
            PrefUtils.putBoolean("lastUpdateIsForce", infoJson.optBoolean("isForce"));
            PrefUtils.putString("lastUpdateInfo", infoJson.optString("content"));
            PrefUtils.putString("lastUpdateUrl", infoJson.optString("url"));
            PrefUtils.putString("lastUpdateVersion", updateInfo.getVersion() + "");
            return updateInfo;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onRequestFailed(String errorMessage) {
        if (listener != null) {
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
