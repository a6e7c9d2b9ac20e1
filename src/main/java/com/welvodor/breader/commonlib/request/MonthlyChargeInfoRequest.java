/*
 * Posts an empty parameter map, with advanced encryption and a wait message, to the monthly charge
 * info endpoint, and parses the reply data into ChargeInfoMonthlyModel. A success code or a
 * successful transport passes the object to listener.success. Any other code or a transport
 * failure passes the message to listener.fail, and a cancel notifies nobody.
 */
package com.welvodor.breader.commonlib.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.ChargeInfoMonthlyModel;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

@NBSInstrumented
public class MonthlyChargeInfoRequest extends CommonRequest {

    public MonthlyChargeInfoRequest(Activity context, RequestCallback listener) {
        super(context, listener);
        // Called before onStartTaskPost so the encryption setting applies to the request being
        // started.
        this.requestAdvancedEncrypt();
        HashMap<String, String> params = new HashMap<>();

        String url = GlobalConfig.getApiHost() + "/api/recharge/huawei/changeInfoMonthly";
        this.onStartTaskPost(url, params, "请稍后...");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // Any code other than keyCodeSuccess is treated as a failure, with the server message
        // passed on.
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
    public Object onParserData(JSONObject data) throws Exception {
        // Converts the object to a string and then to the model through Gson; a parse error is
        // thrown to the caller.
        return GsonUtils.fromJson((data instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(data):data.toString(), ChargeInfoMonthlyModel.class);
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
