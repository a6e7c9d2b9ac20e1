/*
 * Requests the operation events with no parameters when constructed, and hands back the data
 * object mapped to OperationEventModel.
 */
package com.welvodor.breader.commonlib.request.common;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.OperationEventModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the operation events offered at startup. Sent on construction, without an Activity;
 * success gets an OperationEventModel.
 */
public class OperationEventRequest extends CommonRequest {

    public OperationEventRequest(RequestCallback listener) {
        // Passing null for the Activity means the caller needs no screen to start it.
        super(null, listener);
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/operation/operationEvent", new HashMap<String, String>(), "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // GsonUtils maps the whole of the data object's text; nothing is validated here.
        return GsonUtils.fromJson(data.toString(), OperationEventModel.class);
    }
}
