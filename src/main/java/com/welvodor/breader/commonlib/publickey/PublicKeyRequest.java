package com.welvodor.breader.commonlib.publickey;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.RsaPublicKeyInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

@NBSInstrumented
public class PublicKeyRequest extends CommonRequest {

    /**
     * Issues the GET to the public-key endpoint as soon as the object is constructed. It sends no
     * query parameters, and the host is whatever GlobalConfig.getApiHost() returns at that moment.
     */
    public PublicKeyRequest(Activity context, RequestCallback listener) {
        super(context, listener);
        onStartTaskGet(GlobalConfig.getApiHost() + "/api/getPublicKey", new HashMap<String, String>(), "");
    }

    /**
     * Only code 100 counts as success; any other code passes the server message to fail. The
     * method always returns true, whatever the code.
     */
    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        if (code == keyCodeSuccess) {
            if (this.listener != null) {
                this.listener.success(data);
            }
        } else {
            if (this.listener != null) {
                this.listener.fail(message);
            }
        }
        return true;
    }

    /**
     * Turns the response body into an RsaPublicKeyInfo, which is the object later passed to
     * success.
     */
    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return GsonUtils.fromJson(!(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data), RsaPublicKeyInfo.class);
    }

    /**
     * Transport failures are forwarded to fail as well. This returns false, unlike onHandleCode,
     * which always returns true.
     */
    @Override
    public boolean onRequestFailed(String errorMsg) {
        if (this.listener != null) {
            this.listener.fail(errorMsg);
        }
        return false;
    }

    @Override
    protected void onPublicKeyInvalid() {
    }

    @Override
    public void onRequestCancel() {
    }

    @Override
    public void onRequestSuccess(Object requestData) {
    }
}
