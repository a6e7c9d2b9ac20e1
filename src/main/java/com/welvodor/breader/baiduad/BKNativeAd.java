/*
 * Adapts one SDK NativeResponse to the app's BaseNativeAd. The constructor copies the response's
 * title and description into the base fields, and availability is answered by the response.
 * Binding a container first hooks up statistics and then records an impression through the
 * response straight away.
 */
package com.welvodor.breader.baiduad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeResponse;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * 百度信息流广告：展示与点击交给 SDK 的 NativeResponse 记录。
 */
class BKNativeAd extends BaseNativeAd {

    private final NativeResponse response;

    BKNativeAd(NativeResponse response, AdConfigModel.AdPosItem adPosItem) {
        this.response = response;
        this.adPosItem = adPosItem;
        this.mTitle = response.getTitle();
        this.mDesc = response.getDesc();
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return response.isAdAvailable(context);
    }

    @Override
    public void bindView(ViewGroup container, int source) {
        // A null container binds nothing and records no impression.
        if (container == null) {
            return;
        }
        bindStatistics(container, source);
        // The impression is recorded as soon as the container is bound.
        onNativeAdExposure(container);
    }

    @Override
    public void onNativeAdExposure(View adView) {
        response.recordImpression(adView);
    }

    @Override
    public void onNativeAdClick(View adView) {
        response.handleClick(adView);
    }

    @Override
    public Bitmap getAdvertiserLogo() {
        // No advertiser logo bitmap is supplied for this source.
        return null;
    }
}
