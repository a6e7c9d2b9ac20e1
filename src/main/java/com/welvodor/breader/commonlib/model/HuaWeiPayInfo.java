/*
 * Copies six string fields out of a server JSON order into private fields that only getters
 * expose, so the object cannot change after construction.
 */
package com.welvodor.breader.commonlib.model;

import org.json.JSONObject;

/**
 * A Huawei order created by the server, with the fields HMS PayReq needs. Missing keys read as "".
 */
public class HuaWeiPayInfo {
    private String productName;
    private String productDesc;
    private String amount;
    private String requestId;
    private String sign;
    private String url;

    public HuaWeiPayInfo(JSONObject json) {
        // A null json leaves every field null, unlike a missing key, which optString turns into an
        // empty string.
        if (json == null) {
            return;
        }
        productName = json.optString("productName");
        productDesc = json.optString("productDesc");
        amount = json.optString("amount");
        requestId = json.optString("requestId");
        sign = json.optString("sign");
        url = json.optString("url");
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSign() {
        return sign;
    }

    public String getUrl() {
        return url;
    }
}
