/*
 * Requests an RSA public key from the API. The constructor builds the getPublicKey URL from
 * GlobalConfig's host and passes it to onStartTaskGet with an empty parameter map. onParserData
 * turns the response JSON into an RsaPublicKeyInfo, and onHandleCode passes that result to the
 * RequestCallback. Result code 100 goes to success; any other code, or a request failure, goes to
 * fail with its message. The listener may be null, and each callback checks it before use.
 */
package com.welvodor.breader.commonlib.request.publickey;

import android.app.Activity;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.ApiRequestTask;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.RsaPublicKeyInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Instrumented
@NBSInstrumented
public class PublicKeyRequest extends ApiRequestTask {

    public PublicKeyRequest(Activity activity , RequestCallback listener) {
        super(activity, listener);
        String url = GlobalConfig.getApiHost() + "/api/getPublicKey";
        Map<String, String> params = new HashMap<>();
        // The GET is set up inside the constructor, so there is no separate start step for
        // callers.
        onStartTaskGet(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject jsonObj) throws Exception {
        boolean isJsonObject = jsonObj instanceof JSONObject;
        // For a non-null JSONObject the instrumented toString is used, and the text is then
        // deserialized with Gson.
        RsaPublicKeyInfo rsaPublicKeyInfo = GsonUtils.fromJson(!isJsonObject
                ? !isJsonObject ? jsonObj.toString() : JSONObjectInstrumentation.toString(jsonObj)
                : NBSJSONObjectInstrumentation.toString(jsonObj), RsaPublicKeyInfo.class);
        return rsaPublicKeyInfo;
    }

    @Override
    public boolean onHandleCode(int resultCode, String msg, Object result) {
        RequestCallback listener = this.listener;
        // Only code 100 counts as success; every other code sends msg to fail, and both paths
        // return true.
        if (resultCode == 100) {
            if (listener != null) {
                listener.success(result);
            }
        } else {
            if (listener != null) {
                listener.fail(msg);
            }
        }
        return true;
    }

    @Override
    protected void onPublicKeyInvalid() {
    }

    @Override
    public boolean onRequestFailed(String failMsg) {
        RequestCallback listener = this.listener;
        if (listener != null) {
            listener.fail(failMsg);
        }
        return false;
    }

    @Override
    public void onRequestSuccess(Object result) {
    }

    @Override
    public void onRequestCancel() {

    }

}
