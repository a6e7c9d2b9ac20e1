/*
 * Posts a map of statistics arguments to the statistics endpoint as soon as it is constructed,
 * with no activity or callback; the response code and failures are not reported anywhere, and
 * parsing yields null.
 */
package com.welvodor.breader.commonlib.statistics;

import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.Map;

import org.json.JSONObject;

public class StatisticsRequest extends CommonRequest {

    public StatisticsRequest(Map<String, String> args) {
        super(null, null);
        // A null map sends nothing, but the object is still constructed.
        if (args == null) {
            return;
        }
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/operation/statistics", args, "");
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        return true;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        return null;
    }

    @Override
    public boolean onRequestFailed(String errorMsg) {
        return true;
    }

    @Override
    public void onRequestCancel() {
    }

    @Override
    public void onRequestSuccess(Object requestData) {
    }
}
