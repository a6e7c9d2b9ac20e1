/*
 * Routes ad requests to per-platform AdProvider adapters chosen by advertiserId. fetchAdConfig
 * must run first: when the config arrives, onConfigLoaded creates an adapter by reflection for
 * each listed platform, keeps those whose init succeeds in adProviders, and posts AdSdkInitEvent.
 * The banner, template, feed, interstitial and reward-video methods look up that shared map and
 * report failures through the single callback each one takes. The five-argument showNativeAd
 * instead builds and initializes a fresh adapter on every call. Interstitials fetch a native ad
 * and show it in a plain dialog built here.
 */
package com.welvodor.breader.commonlib.adloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.welvodor.breader.commonlib.ad.callback.BannerAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeTemplateAdCallback;
import com.welvodor.breader.commonlib.ad.callback.RewardVideoAdCallback;
import com.welvodor.breader.commonlib.ad.callback.SplashAdCallback;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.listener.ClickCallback;
import com.welvodor.breader.commonlib.listener.CloseCallback;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.listener.FailureCallback;
import com.welvodor.breader.commonlib.listener.FailureCallbackDelegate;
import com.welvodor.breader.commonlib.listener.ShowCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.event.AdSdkInitEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告加载入口（单例）。
 * 按 advertiserId 将各类广告请求转发给对应平台的 AdProvider。
 */
public class AdManager {

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static AdManager instance;

    /** 已初始化的广告平台 Provider 映射，key 为 advertiserId */
    private Map<Integer, AdProvider> adProviders = new HashMap<>();

    private AdManager() {
    }

    /**
     * 按 advertiserId 从注册表反射创建适配器实例（仅当该平台受支持时创建）。
     */
    private AdProvider createProvider(int advertiserId) {
        // Unsupported platforms return null before any reflection, so callers treat them like a
        // failed load.
        if (!AdConfigManager.isSupportAdvertiser(advertiserId)) {
            return null;
        }
        try {
            // The class name comes from AdSdkRegistry; an ID missing there leaves className null,
            // Class.forName then throws, and the catch below returns null.
            String className = AdSdkRegistry.adapterClassNames.get(advertiserId);
            Class<?> clazz = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; any reflection failure is
            // printed and ends in null.
            Object o = clazz.newInstance();
            // A class that loads but does not implement AdProvider is also turned into null.
            if (o instanceof AdProvider) {
                return (AdProvider) o;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AdManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取广告配置，成功后加载对应平台并初始化 SDK。
     */
    public void fetchAdConfig() {
        // The interaction-ad config is requested first, and only when ads are globally enabled;
        // the main config request below runs either way.
        if (AdConfigManager.isGlobalAdAvailable()) {
            AdConfigManager.requestInteractAdConfig(false);
        }
        AdConfigManager.requestAdConfig(new AdConfigManager.RequestAdConfigListener() {
            @Override
            public void onSuccess(AdConfigModel adConfigModel) {
                // Success hands the model to onConfigLoaded; on failure adProviders keeps its
                // current contents, so lookups keep failing until a later fetch succeeds.
                onConfigLoaded(adConfigModel);
            }

            @Override
            public void onFailed() {
                // 拉取失败时不做处理
            }
        });
    }

    /**
     * 配置拉取成功回调：创建各平台 Provider 并初始化 SDK，记录成功的实例
     */
    private void onConfigLoaded(AdConfigModel adConfigModel) {
        // A provider is registered only if init returns true. A later entry with the same
        // advertiserId replaces an earlier one. The init event below is posted even when none
        // succeeded.
        for (AdConfigModel.Advertiser maker : adConfigModel.advertiserList) {
            AdProvider provider = createProvider(maker.advertiserId);
            if (provider != null && provider.init(CommonManager.appContext, maker.appId)) {
                adProviders.put(maker.advertiserId, provider);
            }
        }
        // 发送广告 SDK 初始化完成事件
        EventBus.getDefault().post(new AdSdkInitEvent());
    }

    /**
     * 释放所有广告 SDK 资源
     */
    public void release() {
        // Only registered providers get onAppExit; adapters made by the five-argument showNativeAd
        // are not in the map and are not released here.
        for (AdProvider provider : adProviders.values()) {
            provider.onAppExit();
        }
    }

    /**
     * 新建对应平台的 Provider，初始化后展示广告
     *
     * @param activity         上下文 activity
     * @param adPosItem        广告位与平台参数
     * @param container        容器
     * @param adInfo           透传给平台的参数
     * @param closeCallback    失败时回调
     */
    public void showNativeAd(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, String adInfo, CloseCallback closeCallback) {
        // Early exits, exceptions and a normal close all call closeCallback.onClose, so callers
        // cannot tell them apart.
        if (activity == null || adPosItem == null || container == null) {
            if (closeCallback != null) {
                closeCallback.onClose();
            }
            return;
        }

        // Unlike the other show methods, this builds a new adapter per call instead of using
        // adProviders, so it does not depend on onConfigLoaded having run.
        AdProvider provider = createProvider(adPosItem.advertiserId);
        if (provider == null) {
            if (closeCallback != null) {
                closeCallback.onClose();
            }
            return;
        }

        try {
            // The init result is ignored, so the splash is attached even when init returns false.
            // The adapters report a failed load as a close too.
            provider.init(activity, adPosItem.appId);
            // Show and click events are ignored here; only the close reaches the caller.
            provider.attachSplashView(activity, adPosItem, container, adInfo, new SplashAdCallback() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClose() {
                    if (closeCallback != null) {
                        closeCallback.onClose();
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception from init or attach also counts as a close.
            e.printStackTrace();
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        }
    }

    /**
     * 根据广告位配置加载广告（adType 为 2）
     *
     * @param context          上下文
     * @param adPosItem        广告位与平台参数
     * @param dismissCallback  失败时回调
     */
    public void loadSplashAd(Context context, AdConfigModel.AdPosItem adPosItem, DismissCallback dismissCallback) {
        // Passing no activity means a fetched ad is neither shown nor cached, and dismissCallback
        // is not called on success; onDismiss comes only from the failure paths in loadNativeAd.
        loadNativeAd(context, adPosItem, dismissCallback, null);
    }

    /**
     * loadSplashAd 的请求；showOn 不为空时（插屏）把拉到的第一条广告以对话框展示在 showOn 上，
     * 对话框关闭时回调 onDismiss
     */
    private void loadNativeAd(Context context, final AdConfigModel.AdPosItem adPosItem, final DismissCallback dismissCallback, final Activity showOn) {
        // Only adType 2 positions are accepted; a null context or position, or any other type,
        // dismisses at once.
        if (context == null || adPosItem == null || adPosItem.adType != 2) {
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
            return;
        }

        // Only providers registered by onConfigLoaded are used. Calls made before the config
        // loads, or for advertisers whose init failed, end in onDismiss.
        AdProvider provider = getProvider(adPosItem.advertiserId);
        if (provider == null) {
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
            return;
        }

        try {
            provider.fetchNativeAd(context, adPosItem, new NativeAdCallback() {
                // Lives in the anonymous callback, so it is scoped to this one fetch.
                private boolean shown;

                @Override
                public void onFetchSuccess(BaseNativeAd ad) {
                    // A platform may hand over several ads; only the first is shown.
                    if (showOn == null || shown) {
                        return;
                    }
                    shown = true;
                    // shown is set before this check, so when the activity is finishing the first
                    // ad turns into a dismiss and later ads of this fetch are ignored instead of
                    // retried.
                    if (showOn.isFinishing()) {
                        onFetchFail();
                        return;
                    }
                    // adPosLocal is passed on as the source given to the ad's bindView.
                    showAdDialog(showOn, ad, adPosItem.adPosLocal, dismissCallback);
                }

                @Override
                public void onFetchFail() {
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the fetch are reported the same way as an
            // asynchronous fetch failure.
            e.printStackTrace();
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
    }

    /**
     * 根据广告位配置展示广告（adType 为 5）
     *
     * @param activity         上下文 activity
     * @param adPosItem        广告位与平台参数
     * @param clickCallback    失败时回调
     * @param container        容器
     */
    public void showRewardAd(Activity activity,
                             AdConfigModel.AdPosItem adPosItem,
                             ViewGroup container,
                             ClickCallback clickCallback) {
        // ClickCallback.onClick is the failure signal here: it fires on bad input, an adType other
        // than 5, a missing provider, a load failure or an exception.
        if (activity == null || adPosItem == null || adPosItem.adType != 5) {
            if (clickCallback != null) {
                clickCallback.onClick();
            }
            return;
        }

        AdProvider provider = getProvider(adPosItem.advertiserId);
        if (provider == null) {
            if (clickCallback != null) {
                clickCallback.onClick();
            }
            return;
        }

        try {
            // The request goes to the platform's native template renderer with the given
            // container; show, click and close events are not forwarded.
            provider.attachNativeTemplateAd(activity, adPosItem, container, new NativeTemplateAdCallback() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClose() {
                }

                @Override
                public void onFetchFail() {
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (clickCallback != null) {
                clickCallback.onClick();
            }
        }
    }

    /**
     * 模板广告（adType 为 5），与 showRewardAd 是同一请求：平台把模板渲染进 container
     */
    public void showNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, ClickCallback clickCallback) {
        // Pure delegation: both names run the same adType 5 template request and share its failure
        // rules.
        showRewardAd(activity, adPosItem, container, clickCallback);
    }

    /**
     * 激励视频（adType 为 4），由平台全屏播放
     *
     * @param count            奖励数量
     * @param failureCallback  失败时回调
     */
    public void showAd(Activity activity, AdConfigModel.AdPosItem adPosItem, int count, FailureCallback failureCallback) {
        // Any other adType fails at once. The request itself is loadFeedAd's reward video.
        if (adPosItem != null && adPosItem.adType != 4) {
            // Example: adType 5 fails here at once, while adType 4 and a null position go on to
            // loadFeedAd, which rejects the null itself.
            if (failureCallback != null) {
                failureCallback.onFailed();
            }
            return;
        }
        loadFeedAd(activity, adPosItem, count, failureCallback);
    }

    /**
     * 插屏广告（adType 为 2）：拉取一条原生广告，在 activity 上以对话框单独展示
     *
     * @param dismissCallback  对话框关闭或失败时回调
     */
    public void showInterstitialAd(Activity activity, AdConfigModel.AdPosItem adPosItem, DismissCallback dismissCallback) {
        // The activity serves as both the fetch context and the dialog host, which is what makes
        // loadNativeAd show the first fetched ad.
        loadNativeAd(activity, adPosItem, dismissCallback, activity);
    }

    /**
     * 插屏广告的另一入口（目录页），同 showInterstitialAd
     */
    public void showInteractionAd(Activity activity, AdConfigModel.AdPosItem adPosItem, DismissCallback dismissCallback) {
        // Only the entry point differs; the adType 2 check and dismiss behaviour are those of
        // showInterstitialAd.
        showInterstitialAd(activity, adPosItem, dismissCallback);
    }

    /**
     * 单独展示一条原生广告（章首页），同 showInterstitialAd
     */
    public void showNativeAd(Activity activity, AdConfigModel.AdPosItem adPosItem, DismissCallback dismissCallback) {
        // Shares the name of the five-argument splash overload but takes the interstitial dialog
        // path, not the adapter splash path.
        showInterstitialAd(activity, adPosItem, dismissCallback);
    }

    /**
     * 广告图（已加载的位图，否则按 mContentImg 加载）与标题；曝光与点击交给广告的 bindView
     */
    private static void showAdDialog(Activity activity, BaseNativeAd ad, int source, final DismissCallback dismissCallback) {
        // The layout is built in code: a full-width image whose height follows the image, above
        // the ad title.
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        // A bitmap preloaded into the ad is used directly; otherwise Glide loads mContentImg into
        // the view asynchronously.
        if (ad.mBitmap != null) {
            imageView.setImageBitmap(ad.mBitmap);
        } else {
            // Glide is given the application context, so this load follows the application
            // lifecycle rather than the activity's.
            Glide.with(activity.getApplicationContext()).load(ad.mContentImg).into(imageView);
        }
        content.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(activity);
        titleView.setText(ad.mTitle);
        content.addView(titleView);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Any dismissal of the dialog, whether by cancel or dismiss, ends in
        // dismissCallback.onDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        dialog.show();
        // bindView runs after show, so the content view is already inside the showing dialog's
        // window when the ad binds to it.
        ad.bindView(content, source);
    }

    /**
     * 根据广告位配置展示广告（adType 为 3）
     *
     * @param adPosItem        广告位与平台参数
     * @param showCallback     失败时回调
     */
    public void showBannerAd(Activity context,
                             AdConfigModel.AdPosItem adPosItem,
                             ViewGroup container,
                             ShowCallback showCallback) {
        // ShowCallback.onShow acts as the failure signal: it fires on null input, a missing
        // container, an adType other than 3, a missing provider, a load failure or an exception,
        // and never on a successful show from here.
        if (context == null || adPosItem == null || adPosItem.adType != 3 || container == null) {
            if (showCallback != null) {
                showCallback.onShow();
            }
            return;
        }

        AdProvider provider = getProvider(adPosItem.advertiserId);
        if (provider == null) {
            if (showCallback != null) {
                showCallback.onShow();
            }
            return;
        }

        try {
            // Show, click and close events from the banner are not forwarded to the caller.
            provider.attachBannerView(context, adPosItem, container, new BannerAdCallback() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClose() {
                }

                @Override
                public void onLoadFailed() {
                    if (showCallback != null) {
                        showCallback.onShow();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (showCallback != null) {
                showCallback.onShow();
            }
        }
    }

    /**
     * 根据广告位配置拉取列表广告
     *
     * @param context          Activity 上下文
     * @param adPosItem        广告位与平台参数
     * @param count            拉取数量
     * @param failureCallback  失败回调
     */
    public void loadFeedAd(Activity context, AdConfigModel.AdPosItem adPosItem, int count, FailureCallback failureCallback) {
        // Failure cases are a null activity or position, or no registered provider; the adType is
        // not checked here, so showAd is where 4 is enforced.
        if (context == null || adPosItem == null) {
            if (failureCallback != null) {
                failureCallback.onFailed();
            }
            return;
        }

        AdProvider provider = getProvider(adPosItem.advertiserId);
        if (provider == null) {
            if (failureCallback != null) {
                failureCallback.onFailed();
            }
            return;
        }

        // 4 is the platform AdEventReporter names "csj"; in this method the flag only configures
        // FailureCallbackDelegate, whose handling is defined there.
        boolean isCsj = adPosItem.advertiserId == 4;
        try {
            // Asynchronous failures go through the delegate, while a synchronous exception below
            // calls failureCallback directly without it.
            final FailureCallback delegate = new FailureCallbackDelegate(failureCallback, isCsj);
            provider.attachRewardVideoView(context, adPosItem, count, new RewardVideoAdCallback() {
                @Override
                public void onLoad() {
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onClick() {
                }

                @Override
                public void onPlayCompletion() {
                }

                @Override
                public void onRewardVerified() {
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onFailed() {
                    delegate.onFailed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (failureCallback != null) {
                failureCallback.onFailed();
            }
        }
    }

    /**
     * 上报广告事件到统计服务
     *
     * @param action        事件名称，由调用方约定
     * @param adPosItem     广告位信息，用于填充公共参数（广告平台、广告ID）
     */
    public static void reportAdEvent(String action, AdConfigModel.AdPosItem adPosItem) {
        // Static, so the cache and image callbacks can report without going through getInstance.
        AdEventReporter.reportEvent(action, adPosItem);
    }

    /**
     * 根据 advertiserId 获取已初始化的 Provider
     */
    private AdProvider getProvider(int advertiserId) {
        // Returns null both before the config has loaded and for platforms whose init returned
        // false.
        return adProviders.get(advertiserId);
    }

}
