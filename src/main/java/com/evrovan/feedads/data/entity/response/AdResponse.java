/*
 * Parses the server body into an AdInfo. An absent adinfo object is thrown as a JSONException, so
 * callers receive no-fill through the same failure path as malformed JSON.
 */
package com.evrovan.feedads.data.entity.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求的应答 {"adinfo":{...}}；没有 adinfo 表示无广告。
 */
public class AdResponse {
    private AdInfo adInfo;

    public static AdResponse parse(String body) throws JSONException {
        JSONObject adinfo = new JSONObject(body).optJSONObject("adinfo");
        if (adinfo == null) {
            throw new JSONException("no ad");
        }
        AdResponse response = new AdResponse();
        response.adInfo = AdInfo.fromJson(adinfo);
        return response;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
