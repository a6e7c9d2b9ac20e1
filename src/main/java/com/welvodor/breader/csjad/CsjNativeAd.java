/*
 * Adapts a TTFeedAd to SdkNativeAd. Its title and description go to the superclass when the object
 * is built, and the ad itself is kept so the logo can be read later.
 */
package com.welvodor.breader.csjad;

import android.graphics.Bitmap;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.SdkNativeAd;

/**
 * 穿山甲信息流广告：标题、描述与广告标识取自 TTFeedAd。
 */
class CsjNativeAd extends SdkNativeAd {

    private final TTFeedAd ad;

    CsjNativeAd(TTFeedAd ad, AdConfigModel.AdPosItem adPosItem) {
        super(adPosItem, ad.getTitle(), ad.getDescription());
        this.ad = ad;
    }

    /**
     * Asks the wrapped ad for the logo on every call, with nothing cached here.
     */
    @Override
    public Bitmap getAdvertiserLogo() {
        return ad.getAdLogo();
    }
}
