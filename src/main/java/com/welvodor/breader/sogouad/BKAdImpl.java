/*
 * Adapts the feedads SDK to AdProvider. init must run first, because it stores the app id that
 * newSender passes as pid on every request. Each banner or native request builds a new AdClient
 * with one template and one size. Banners get an Activity-bound sender, while native fetches use
 * one without an Activity and wrap the returned AdData in SogouNativeAd. Splash, reward video and
 * template requests never reach the SDK and answer their callbacks at once.
 */
package com.welvodor.breader.sogouad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.AdData;
import com.evrovan.feedads.api.AdRequestListener;
import com.evrovan.feedads.api.AdViewListener;
import com.evrovan.feedads.api.view.BannerADView;
import com.evrovan.feedads.data.entity.AdTemplate;
import com.evrovan.feedads.data.net.AdRequestSender;
import com.evrovan.feedads.data.net.ServerConfig;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.ad.callback.BannerAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeTemplateAdCallback;
import com.welvodor.breader.commonlib.ad.callback.RewardVideoAdCallback;
import com.welvodor.breader.commonlib.ad.callback.SplashAdCallback;
import com.welvodor.breader.commonlib.adloader.AdProvider;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

/**
 * 搜狗信息流广告（com.evrovan.feedads）实现类：横幅与信息流广告；该 SDK 没有开屏、模板与激励视频，
 * 这些请求立即按失败回调。
 */
@Keep
public class BKAdImpl implements AdProvider {

    /**
     * Set only by init and null until then, so a request made before init passes null to pid.
     */
    private String mAppId;

    /**
     * The app id is the SDK's pid. A host forced for the app's API (KEY_FORCE_API_HOST, pointing
     * the app at a test server) is used for ad requests too.
     */
    @Override
    public boolean init(Context context, String appId) {
        mAppId = appId;
        ServerConfig.getInstance().setHost(PrefUtils.getString("KEY_FORCE_API_HOST"));
        AdClient.init(context);
        return true;
    }

    /**
     * Counterpart of the AdClient.init call made in init.
     */
    @Override
    public void onAppExit() {
        AdClient.destroy();
    }

    /**
     * Builds one client per request from the stored pid, the slot's adCodeId as mid, and a single
     * template of the given size. With a null activity the sender comes from the no-argument
     * with(), as fetchNativeAd uses it.
     */
    private AdRequestSender newSender(Activity activity, AdConfigModel.AdPosItem adPosItem, int templateId, int width, int height) {
        AdClient client = AdClient.newClient().pid(mAppId).mid(adPosItem.adCodeId)
                .addAdTemplate(templateId, width, height).create();
        return activity == null ? client.with() : client.with(activity);
    }

    @Override
    public void attachBannerView(Activity activity, AdConfigModel.AdPosItem adPosItem, final ViewGroup container, final BannerAdCallback callback) {
        // The banner is screen width at a 20:3 ratio; for example, a 1080 px wide screen gives
        // 1080 * 3 / 20 = 162 px, and integer division drops any remainder.
        int width = AppUtils.getScreenWidth();
        int height = width * 3 / 20;
        final BannerADView bannerView = new BannerADView(activity);
        bannerView.cancelable(true);
        // The view is added before the request is sent, so it holds its space while loading;
        // onFailed removes it again.
        container.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Each listener method maps onto the matching BannerAdCallback method and is skipped when
        // callback is null.
        newSender(activity, adPosItem, AdTemplate.BANNER_TPL_ID, width, height).show(bannerView, new AdViewListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onFailed(Exception ex) {
                // Removing the view leaves no empty banner area after a failed load, and it
                // happens even when callback is null.
                container.removeView(bannerView);
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        });
    }

    @Override
    public void fetchNativeAd(Context context, final AdConfigModel.AdPosItem adPosItem, final NativeAdCallback callback) {
        // Native ads use the big image template at 640 x 320 with no Activity, and the AdData is
        // wrapped together with the slot item.
        newSender(null, adPosItem, AdTemplate.BIG_IMG_TPL_ID, 640, 320).send(new AdRequestListener() {
            @Override
            public void onFailed(Exception ex) {
                if (callback != null) {
                    callback.onFetchFail();
                }
            }

            @Override
            public void onSuccess(AdData adData) {
                if (callback != null) {
                    callback.onFetchSuccess(new SogouNativeAd(adData, adPosItem));
                }
            }
        });
    }

    /**
     * No splash is shown: the callback gets onAdClose at once, nothing is added to container, and
     * adInfo is ignored.
     */
    @Override
    public void attachSplashView(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, String adInfo, SplashAdCallback callback) {
        if (callback != null) {
            callback.onAdClose();
        }
    }

    /**
     * Reports onFailed at once without reading count or the other arguments.
     */
    @Override
    public void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem adPosItem, int count, RewardVideoAdCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * Reports onFetchFail at once and leaves container untouched.
     */
    @Override
    public void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, NativeTemplateAdCallback callback) {
        if (callback != null) {
            callback.onFetchFail();
        }
    }
}
