package com.welvodor.breader.csjad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * 穿山甲信息流广告：标题、描述与广告标识取自 TTFeedAd。
 */
class CsjNativeAd extends BaseNativeAd {

    private final TTFeedAd ad;

    CsjNativeAd(TTFeedAd ad, AdConfigModel.AdPosItem adPosItem) {
        this.ad = ad;
        this.adPosItem = adPosItem;
        this.mTitle = ad.getTitle();
        this.mDesc = ad.getDescription();
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return ad != null;
    }

    @Override
    public void bindView(ViewGroup container, int source) {
        if (container == null) {
            return;
        }
        bindStatistics(container, source);
    }

    /**
     * The SDK records exposure and clicks on the views it renders itself.
     */
    @Override
    public void onNativeAdExposure(View adView) {
    }

    @Override
    public void onNativeAdClick(View adView) {
    }

    @Override
    public Bitmap getAdvertiserLogo() {
        return ad.getAdLogo();
    }
}
