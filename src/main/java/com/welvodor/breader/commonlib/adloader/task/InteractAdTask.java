/*
 * Requests interactive-ad data from the configured API host by POSTing the ad position "14". It
 * parses the JSON result into an InteractModel with Gson. The overridden hooks of CommonRequest
 * forward success data or failure messages to the RequestCallback held as listener. The request is
 * started from the constructor, so creating the object is enough to send it.
 */
package com.welvodor.breader.commonlib.adloader.task;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.advertisement.model.InteractModel;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class InteractAdTask extends CommonRequest {

    /**
     * The request is sent during construction through onStartTaskPost, with the API path, the
     * params and a null third argument.
     */
    public InteractAdTask(RequestCallback listener) {
        super(null, listener);
        String api = GlobalConfig.getApiHost() + "/api/operation/interactAd";
        Map<String, String> params = new HashMap<>();
        params.put("adPos", "14");
        onStartTaskPost(api, params, null);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object resultData) {
        // Only keyCodeSuccess counts as success, and any other code forwards msg to fail. The
        // method returns true on both branches.
        if (code==keyCodeSuccess) {
            if (listener!=null) {
                listener.success(resultData);
            }
        }else {
            if (listener!=null) {
                listener.fail(msg);
            }
        }
        return true;
    }

    @Override
    public Object onParserData(JSONObject resultData) throws Exception {
        // The parameter is typed JSONObject, so the instanceof test is true for any non-null
        // value. A null value reaches toString() and throws. A Gson parse error also propagates
        // through the declared throws.
        String resultStr = resultData instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(resultData) : resultData.toString();
        return GsonUtils.fromJson(resultStr,InteractModel.class);

    }

    @Override
    public boolean onRequestFailed(String msg) {
        if (listener!=null) {
            listener.fail(msg);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener!=null) {
            listener.success(data);
        }
    }

    @Override
    public void onRequestCancel() {

    }
}
