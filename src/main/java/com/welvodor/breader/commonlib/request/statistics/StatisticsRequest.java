/*
 * Posts a map of statistics parameters to the operation/statistics endpoint with no activity and
 * no listener. Responses are not parsed, and every callback ignores its outcome.
 */
package com.welvodor.breader.commonlib.request.statistics;

import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.ApiRequestTask;

import java.util.Map;

import org.json.JSONObject;

public class StatisticsRequest extends ApiRequestTask {

    public StatisticsRequest(Map<String, String> params) {
        super(null, null);
        // With null params the constructor returns early and no request is started.
        if (params == null) {
            return;
        }
        String url = GlobalConfig.getApiHost() + "/api/operation/statistics";
        onStartTaskPost(url,  params, "");
    }

    @Override
    public Object onParserData(JSONObject jsonObj) throws Exception {
        return null;
    }

    @Override
    public boolean onHandleCode(int resultCode, String msg, Object result) {
        return true;
    }

    @Override
    public boolean onRequestFailed(String failMsg) {
        return true;
    }


    @Override
    public void onRequestSuccess(Object result) {
    }

    @Override
    public void onRequestCancel() {

    }
}
