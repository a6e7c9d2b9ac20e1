package com.welvodor.breader.gdtad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * 广点通自渲染广告：标题与描述取自 NativeUnifiedADData。
 */
class GdtNativeAd extends BaseNativeAd {

    private final NativeUnifiedADData ad;

    GdtNativeAd(NativeUnifiedADData ad, AdConfigModel.AdPosItem adPosItem) {
        this.ad = ad;
        this.adPosItem = adPosItem;
        this.mTitle = ad.getTitle();
        this.mDesc = ad.getDesc();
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
        return null;
    }
}
