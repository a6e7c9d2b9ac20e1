package com.welvodor.breader.commonlib.adloader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.listener.ClickCallback;
import com.welvodor.breader.commonlib.listener.CloseCallback;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.listener.FailureCallback;
import com.welvodor.breader.commonlib.listener.ShowCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

/**
 * 广告平台统一接口，各平台适配器实现该接口，
 * 由 AdManager 按 advertiserId 分发调用。
 */
public interface AdProvider {

    /**
     * 释放广告 SDK 资源
     */
    void release();

    /**
     * An exception thrown here is caught by AdManager, which then calls
     * dismissCallback.onDismiss().
     */
    void loadSplashAd(Context context, AdConfigModel.AdPosItem adPosItem, DismissCallback dismissCallback);

    /**
     * 初始化对应平台的广告 SDK，成功返回 true
     */
    boolean initSdk(Context context, String appId);

    void showBannerAd(Activity context, AdConfigModel.AdPosItem adPosItem, ViewGroup container, ShowCallback showCallback);

    void loadFeedAd(Activity context, AdConfigModel.AdPosItem adPosItem, int count, FailureCallback failureCallback);

    void showRewardAd(Activity context, AdConfigModel.AdPosItem adPosItem, ViewGroup container, ClickCallback clickCallback);

    /**
     * Implementations are created via Class.forName and newInstance from AdSdkRegistry names, so
     * they need a public no-argument constructor. AdManager calls initSdk on each new instance
     * before this method.
     */
    void showNativeAd(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, String adInfo, CloseCallback closeCallback);
}
