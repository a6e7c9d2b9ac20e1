/*
 * Holds the app's remote configuration, read once from a JSONObject in the constructor and then
 * exposed through getters. Apart from the public vipEntryEnable field, every field is set only in
 * the constructor. Missing keys fall back to the org.json opt defaults instead of throwing.
 */
package com.welvodor.breader.commonlib.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigInfo {

    private JSONObject jsonObject;
    private boolean isOpenHotfix;
    private String wechatServiceName;
    private String qqNumber;
    private String servicePhone;
    private boolean isHideRank;
    private String rechargeCenter;
    private boolean isPaynow;
    private String rechargeUrl;
    private String bbsUrl;
    private String bbsCloseUrl;
    private String merchantName;
    private String convertCenterUrl;
    private String bookEndPageUrl;
    private String[] recommendWords;
    public int vipEntryEnable;

    /**
     * A null argument returns at once and leaves every field at its Java default: null strings,
     * false booleans and zero. This includes isOpenHotfix, which is false here even though a JSON
     * object lacking that key would give true.
     */
    public AppConfigInfo(JSONObject json) {
        if (json == null) {
            return;
        }

        jsonObject = json;
        // Hotfix defaults to on, so an empty object {} gives true, while {"isOpenHotfix":false}
        // gives false.
        isOpenHotfix = json.optBoolean("isOpenHotfix", true);
        // optString returns an empty string for a missing key, so these string fields are non-null
        // whenever a JSON object was given.
        wechatServiceName = json.optString("wechatServiceName");
        qqNumber = json.optString("qqNumber");
        servicePhone = json.optString("servicePhone");
        isHideRank = json.optBoolean("isHideRank");
        rechargeCenter = json.optString("rechargeCenter");
        isPaynow = json.optBoolean("isPaynow");
        rechargeUrl = json.optString("rechargeUrl");
        bbsUrl = json.optString("bbsUrl");
        bbsCloseUrl = json.optString("bbsCloseUrl");
        merchantName = json.optString("merchantName");
        convertCenterUrl = json.optString("convertCenterUrl");
        bookEndPageUrl = json.optString("bookEndPageUrl");
        // recommendWords stays null when the key is absent or is not an array; otherwise it gets
        // one entry per array element, each read with optString.
        JSONArray words = json.optJSONArray("recommendWords");
        if (words != null) {
            recommendWords = new String[words.length()];
            for (int i = 0; i < words.length(); i++) {
                recommendWords[i] = words.optString(i);
            }
        }
        vipEntryEnable = json.optInt("vipEntryEnable");
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public String getBbsCloseUrl() {
        return bbsCloseUrl;
    }

    public boolean isHideRank() {
        return isHideRank;
    }

    public boolean isPaynow() {
        return isPaynow;
    }

    public String getRechargeCenter() {
        return rechargeCenter;
    }

    public String getQQNumber() {
        return qqNumber;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public boolean isOpenHotfix() {
        return isOpenHotfix;
    }

    /**
     * Returns the same JSONObject passed to the constructor, not a copy, or null if the argument
     * was null.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getWechatServiceName() {
        return wechatServiceName;
    }

    public String getConvertCenterUrl() {
        return convertCenterUrl;
    }

    public String getBookEndPageUrl() {
        return bookEndPageUrl;
    }

    /**
     * Search hint words; null when the config has none.
     */
    public String[] getRecommendWords() {
        return recommendWords;
    }
}
