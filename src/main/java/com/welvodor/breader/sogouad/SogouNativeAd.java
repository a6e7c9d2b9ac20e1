/*
 * Wraps an AdData as a BaseNativeAd. The constructor copies the title and image list into the
 * inherited fields. bindView reports the impression at bind time and forwards every touch to
 * AdClient, and the exposure and click hooks pass the view's context to AdData.
 */
package com.welvodor.breader.sogouad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.AdData;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

import java.util.Arrays;

/**
 * 搜狗信息流广告：展示与点击由 AdData 打点，点击打开 SDK 的落地页；触摸交给 AdClient 生成防作弊参数。
 */
class SogouNativeAd extends BaseNativeAd {

    private final AdData adData;

    SogouNativeAd(AdData adData, AdConfigModel.AdPosItem adPosItem) {
        this.adData = adData;
        this.adPosItem = adPosItem;
        this.mTitle = adData.getTitle();
        this.mDesc = adData.getTitle();
        this.mMultiImg = Arrays.asList(adData.getImglist());
        // The first image becomes the content image; an empty list leaves it null, which
        // isAdAvailable then reports as unavailable.
        this.mContentImg = mMultiImg.isEmpty() ? null : mMultiImg.get(0);
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return mContentImg != null;
    }

    @Override
    public void bindView(ViewGroup container, int source) {
        if (container == null) {
            return;
        }
        // Statistics are bound and the impression is sent as soon as the view is bound; a null
        // container skips all three steps.
        bindStatistics(container, source);
        onNativeAdExposure(container);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AdClient.onTouch(event);
                // Returning false leaves the event unconsumed, so the container's own click
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onNativeAdExposure(View adView) {
        adData.onAdImpression(adView.getContext());
    }

    @Override
    public void onNativeAdClick(View adView) {
        adData.onAdClick(adView.getContext());
    }

    @Override
    public Bitmap getAdvertiserLogo() {
        return null;
    }
}
