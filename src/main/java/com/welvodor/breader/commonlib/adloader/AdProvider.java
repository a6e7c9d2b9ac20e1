package com.welvodor.breader.commonlib.adloader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.ad.callback.BannerAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeTemplateAdCallback;
import com.welvodor.breader.commonlib.ad.callback.RewardVideoAdCallback;
import com.welvodor.breader.commonlib.ad.callback.SplashAdCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

/**
 * 广告平台统一接口，各平台适配器实现该接口，
 * 由 AdManager 按 advertiserId 分发调用。
 */
public interface AdProvider {

    /**
     * 释放广告 SDK 资源
     */
    void onAppExit();

    /**
     * An exception thrown here is caught by AdManager, which then calls
     * dismissCallback.onDismiss().
     */
    void fetchNativeAd(Context context, AdConfigModel.AdPosItem adPosItem, NativeAdCallback callback);

    /**
     * 初始化对应平台的广告 SDK，成功返回 true
     */
    boolean init(Context context, String appId);

    void attachBannerView(Activity context, AdConfigModel.AdPosItem adPosItem, ViewGroup container, BannerAdCallback callback);

    void attachRewardVideoView(Activity context, AdConfigModel.AdPosItem adPosItem, int count, RewardVideoAdCallback callback);

    void attachNativeTemplateAd(Activity context, AdConfigModel.AdPosItem adPosItem, ViewGroup container, NativeTemplateAdCallback callback);

    /**
     * Implementations are created via Class.forName and newInstance from AdSdkRegistry names, so
     * they need a public no-argument constructor. AdManager calls init on each new instance
     * before this method.
     */
    void attachSplashView(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, String adInfo, SplashAdCallback callback);
}
