/*
 * Handles the YK ad response for one position: it builds a native ad from the first returned bean
 * and posts a main-thread image load whose target adds the ad to the queue NativeAdCache supplied.
 */
package com.welvodor.breader.commonlib.adloader;

import android.text.TextUtils;

import com.welvodor.breader.commonlib.ad.nativead.NativeAdImpl;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.YKAdBean;
import com.welvodor.breader.commonlib.advertisement.model.YKAdModel;

import java.util.List;

class YkAdCallback implements AdConfigManager.onYKModelCallback{

    final AdConfigModel.AdPosItem item;
    final List list;

    /**
     * The cache argument is not kept; item and list are read later by YkAdImageTarget.
     */
    YkAdCallback(NativeAdCache nativeAdCache, AdConfigModel.AdPosItem item, List list){
        this.item = item;
        this.list = list;
    }

    @Override
    public void onYKModel(YKAdModel ykAdModel) {
        if (ykAdModel != null && ykAdModel.data != null && ykAdModel.data.size() > 0) {
            // Only the first bean is used, even when data holds several.
            YKAdBean ykAd = ykAdModel.data.get(0);
            NativeAdImpl nativeAd = new NativeAdImpl(ykAd);
            if (ykAd != null) {
                nativeAd.mTitle = ykAd.adtitle;
                nativeAd.mDesc = ykAd.adDescription;
                nativeAd.mLinkUrl = ykAd.clickUrl;

                // Without creatives, or with a blank first URL, nothing is loaded, so the ad never
                // reaches the queue.
                if (ykAd.creatives != null && !ykAd.creatives.isEmpty()) {

                    String fileUrl = ykAd.creatives.get(0).url;
                    if (fileUrl != null && !TextUtils.isEmpty(fileUrl.trim())) {
                        NativeAdCache.mainHandler.post(new YkAdImageTask(this, fileUrl, nativeAd));
                    }
                }
            }
        }
    }
}
