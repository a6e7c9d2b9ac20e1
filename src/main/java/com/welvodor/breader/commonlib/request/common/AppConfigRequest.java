/*
 * Posts an empty form on construction. onParserData builds the AppConfigInfo from the reply's data
 * object, and its throws clause lets parse errors pass up to CommonRequest.
 */
package com.welvodor.breader.commonlib.request.common;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.AppConfigInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the server app config (service contacts, charge and BBS urls, switches, search recommend
 * words). Sent on construction; success gets an AppConfigInfo.
 */
public class AppConfigRequest extends CommonRequest {

    public AppConfigRequest(Activity activity, RequestCallback listener) {
        super(activity, listener);
        // A fresh empty map is passed rather than null, so the request always has a form to send.
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/appConfig", new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return new AppConfigInfo(data);
    }
}
