/*
 * Sends an ad event to EventTracker with the application context and two parameters taken from the
 * ad position: the platform name under "advertiser" and the ad code under "ad_id".
 */
package com.welvodor.breader.commonlib.adloader;

import android.text.TextUtils;

import com.melrevia.common.CommonManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.statistics.EventTracker;

import java.util.HashMap;

/**
 * 广告事件上报，附带广告平台与广告位 ID，通过 EventTracker 发送。
 */
class AdEventReporter {

    static void reportEvent(String action, AdConfigModel.AdPosItem adPosItem) {
        // An empty action or a null position sends nothing, so callers need no checks of their
        // own.
        if (TextUtils.isEmpty(action) || adPosItem == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("advertiser", advertiserName(adPosItem.advertiserId));
        map.put("ad_id", adPosItem.adCodeId);
        EventTracker.onEvent(CommonManager.appContext, action, map);
    }

    private static String advertiserName(int advertiserId) {
        switch (advertiserId) {
            case 1: return "baidu";
            case 2: return "baidu_yk";
            case 4: return "csj";
            case 8: return "gdt";
            case 128: return "sogou";
            // Unmapped IDs are sent as their decimal text, so advertiserId 16 is reported as "16".
            default: return String.valueOf(advertiserId);
        }
    }
}
