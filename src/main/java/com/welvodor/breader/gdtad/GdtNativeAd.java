/*
 * Adapts a NativeUnifiedADData to SdkNativeAd by handing its title and desc to the superclass; the
 * ad object itself is not kept afterwards.
 */
package com.welvodor.breader.gdtad;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.SdkNativeAd;

/**
 * 广点通自渲染广告：标题与描述取自 NativeUnifiedADData。
 */
class GdtNativeAd extends SdkNativeAd {

    GdtNativeAd(NativeUnifiedADData ad, AdConfigModel.AdPosItem adPosItem) {
        super(adPosItem, ad.getTitle(), ad.getDesc());
    }
}
