/*
 * Runnable posted to NativeAdCache.mainHandler that starts the Glide image load for an API ad,
 * handing its position, ad and target queue to ApiAdImageTarget.
 */
package com.welvodor.breader.commonlib.adloader;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.welvodor.breader.commonlib.ad.nativead.AppNativeAd;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

import java.util.List;

/**
 * 在主线程通过 Glide 加载 API 广告图片，成功后写入 nativeAd.mBitmap，
 * 并在描述不为空时将该原生广告加入缓存列表。
 */
class ApiAdImageTask implements Runnable {
    final AdConfigModel.AdPosItem item;
    final AppNativeAd nativeAd;
    final List list;

    /**
     * The cache argument is not kept.
     */
    ApiAdImageTask(NativeAdCache nativeAdCache, AdConfigModel.AdPosItem item, AppNativeAd appNativeAd, List list){
        this.item = item;
        this.nativeAd = appNativeAd;
        this.list = list;
    }

    @Override
    public void run() {
        // Glide's into must be called on the main thread, which is why this runs from the posted
        // task.
        Glide.with(CommonManager.appContext).load(item.adApiResult.src).into(new ApiAdImageTarget(this));
    }
}
