/*
 * Holds payment parameters parsed from the "payInfo" object nested in a JSON response, grouped
 * into WeChat fields, Alipay fields and fields for other channels. The constructor reads every
 * value with optString, so a missing key becomes an empty string rather than an error. A null
 * argument or an absent "payInfo" object leaves every field at its default. Private fields are
 * read through getters, and the rest are public.
 */
package com.welvodor.breader.commonlib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {
    // ----------------------------------------------微信参数-----------------------------------------
    private String appId;
    private String partnerId;
    private String prepayId;
    /**
     * 随机字符串
     */
    private String nonceStr;
    /**
     * 时间戳
     */
    private String timestamp;
    private String packageStr;
    /**
     * 签名
     */
    private String sign;
    // ----------------------------------------------支付宝参数-----------------------------------------
    private String aliOrderInfo;
    /**
     * 订单号
     */
    private String outTradeNo;


    // ----------------------------------------------------- 其他支付参数---------------------------------------------
    private String orderId;
    /**
     * These public fields are read directly. Of them, only nonce, tokenId, pubAcc, bargainorId,
     * sig and sigType are filled by the constructor.
     */
    public String nonce;
    public String tokenId;
    public String tradeNo;
    public String pubAcc;
    public String bargainorId;

    public String sig;
    public String sigType;

    /**
     * The constructor never sets this field or the amount and product fields below, so they keep
     * 0, 0.0 or null unless assigned directly.
     */
    public long createTime;

    public int buyAmount;
    public double perPrice;
    public double totalFee;
    public String productId;
    public String productName;
    public String productBody;
    public String productUnit;

    /**
     * Reads only from the nested "payInfo" object and ignores top-level keys. For example,
     * {"payInfo":{"appId":"x"}} sets appId to "x" and sets every other parsed string field to "".
     */
    public PayInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            JSONObject json = jsonObject.optJSONObject("payInfo");
            if (json != null) {
                appId = json.optString("appId");
                partnerId = json.optString("partnerId");
                prepayId = json.optString("prepayId");
                nonceStr = json.optString("nonceStr");
                timestamp = json.optString("timestamp");
                packageStr = json.optString("packageStr");
                sign = json.optString("sign");
                // The JSON key is "orderInfo", not the field name, so renaming one side breaks the
                // mapping.
                aliOrderInfo = json.optString("orderInfo");
                outTradeNo = json.optString("outTradeNo");
                orderId = json.optString("orderId");
                nonce = json.optString("nonce");
                tokenId = json.optString("tokenId");
                pubAcc = json.optString("pubAcc");
                bargainorId = json.optString("bargainorId");
                sig = json.optString("sig");
                sigType = json.optString("sigType");
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public String getSign() {
        return sign;
    }

    public String getAliOrderInfo() {
        return aliOrderInfo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getOrderId() {
        return orderId;
    }

}
