/*
 * Native ad fetch results. One fetch may call onFetchSuccess several times, so a receiver must not
 * assume a single ad per fetch.
 */
package com.welvodor.breader.commonlib.ad.callback;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * 信息流（原生）广告拉取回调：每条拉到的广告一次 onFetchSuccess，无广告时 onFetchFail。
 */
public interface NativeAdCallback {
    void onFetchSuccess(BaseNativeAd ad);

    void onFetchFail();
}
