/*
 * Base for native ads whose SDK handles exposure and clicks itself. The constructor fills the
 * shared BaseNativeAd fields, availability is always true, and binding only attaches statistics to
 * the container. The exposure and click hooks do nothing, and there is never a logo bitmap.
 */
package com.welvodor.breader.commonlib.advertisement.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

/**
 * A native ad that its SDK renders and records itself (exposure and clicks on its own views): the
 * app only reports its statistics. Subclasses give the title, the description and the logo.
 */
public abstract class SdkNativeAd extends BaseNativeAd {

    protected SdkNativeAd(AdConfigModel.AdPosItem adPosItem, String title, String desc) {
        this.adPosItem = adPosItem;
        this.mTitle = title;
        this.mDesc = desc;
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return true;
    }

    @Override
    public void bindView(ViewGroup container, int source) {
        // A null container has nothing to attach statistics to, so binding is skipped.
        if (container == null) {
            return;
        }
        bindStatistics(container, source);
    }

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
