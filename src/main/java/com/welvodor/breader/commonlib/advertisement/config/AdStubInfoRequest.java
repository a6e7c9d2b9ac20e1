/*
 * Requests a single ad's info for one slot, app, ad code and advertiser. It uses the parent's
 * protected constructor, so no list request is sent, and reuses geneAdApiJson for adReq. It
 * inherits response parsing, expiry stamping and listener forwarding.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.Codec;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

public class AdStubInfoRequest extends AdConfigRequest {
    public AdStubInfoRequest(String appId, String adCodeId, int adPosLocal
            , int advertiserId, RequestCallback listener) {
        super(listener);

        String url = GlobalConfig.getApiHost() + "/api/ad/adInfo";

        Map<String, String> params = new HashMap<String, String>();
        params.put("adPos", String.valueOf(adPosLocal));
        params.put("adReq", new String(Codec.encode(geneAdApiJson().getBytes())));
        params.put("advertiserId", String.valueOf(advertiserId));
        params.put("appId", appId);
        params.put("adCodeId", adCodeId);

        onStartTaskPost(url, params, null);
    }


}
