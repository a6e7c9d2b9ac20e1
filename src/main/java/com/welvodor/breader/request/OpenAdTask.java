/*
 * Fetches splash ad settings from /api/openAd and copies them into preferences. onParserData reads
 * the adInfo object into an AdInfo and writes each field under its own ad_ key, so every parsed
 * response replaces the stored values. The task is built with a null callback. onHandleCode
 * forwards only the success code, and other codes are not passed on to onRequestFailed.
 */
package com.welvodor.breader.request;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.model.AdInfo;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告
 */
public class OpenAdTask extends CommonRequest {
    public OpenAdTask(Activity context) {
        super(context, null);
        String url = GlobalConfig.getApiHost() + "/api/openAd";
        HashMap<String, String> formData = new HashMap<String, String>();
        onStartTaskPost(url, formData, "");
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object responseObj) {
        if (code == keyCodeSuccess){
            if (listener != null){
                listener.success(responseObj);
            }
        }
        return true;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        try{
            JSONObject adInfoJson = data.optJSONObject("adInfo");
            AdInfo adInfo =  new AdInfo();
            // A missing or empty imgUrl stores an empty string and clears any earlier value; the
            // video, link and external link fields below follow the same rule.
            if (!TextUtils.isEmpty(adInfoJson.optString("imgUrl"))){
                adInfo.setImageUrl(adInfoJson.optString("imgUrl"));
                PrefUtils.putString("ad_imgurl", ""+adInfo.getImageUrl());
            }else {
                PrefUtils.putString("ad_imgurl", "");
            }
            // Missing numeric fields read as 0 through optInt and optLong, and those zeros are
            // stored too.
            adInfo.setShowTime(adInfoJson.optInt("showTime"));
            adInfo.setValidEndData(adInfoJson.optLong("validEndData"));
            adInfo.setValidStartData(adInfoJson.optLong("validStartData"));
            if (!TextUtils.isEmpty(adInfoJson.optString("videoUrl"))){
                adInfo.setVideoUrl(adInfoJson.optString("videoUrl"));
                PrefUtils.putString("ad_videourl", ""+adInfo.getVideoUrl());
            }else {
                PrefUtils.putString("ad_videourl", "");
            }
            if (!TextUtils.isEmpty(adInfoJson.optString("linkUrl"))){
                adInfo.setLinkUrl(adInfoJson.optString("linkUrl"));
                PrefUtils.putString("ad_linkUrl", ""+adInfo.getLinkUrl());
            }else {
                PrefUtils.putString("ad_linkUrl", "");
            }
            if (!TextUtils.isEmpty(adInfoJson.optString("extLinkUrl"))){
                adInfo.setExtLinkUrl(adInfoJson.optString("extLinkUrl"));
                PrefUtils.putString("ad_extlinkurl", ""+adInfo.getExtLinkUrl());
            }else {
                PrefUtils.putString("ad_extlinkurl", "");
            }
            PrefUtils.putInt("ad_showTime", adInfo.getShowTime());
            PrefUtils.putLong("ad_validEndData", adInfo.getValidEndData());
            PrefUtils.putLong("ad_validStartData", adInfo.getValidStartData());
            return adInfo;
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null) {
            listener.success(data);
        }
    }
}
