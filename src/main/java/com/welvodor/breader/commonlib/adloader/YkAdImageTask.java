package com.welvodor.breader.commonlib.adloader;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.welvodor.breader.commonlib.ad.nativead.NativeAdImpl;

class YkAdImageTask implements Runnable {
    final YkAdCallback callback;
    final String url;
    final NativeAdImpl nativeAd;

    /**
     * nativeAd is the native ad that the target later fills and adds to callback.list.
     */
    YkAdImageTask(YkAdCallback ykAdCallback, String url, NativeAdImpl nativeAd) {
        this.callback = ykAdCallback;
        this.url = url;
        this.nativeAd = nativeAd;
    }

    @Override
    public void run() {
        // Posted through NativeAdCache.mainHandler, so this runs on the main thread.
        Glide.with(CommonManager.appContext).load(url).into(new YkAdImageTarget(this));
    }
}
