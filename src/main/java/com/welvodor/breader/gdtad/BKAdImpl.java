/*
 * Adapts the ad SDK's banner, native template, reward video, splash and unified native ads to the
 * app's AdProvider interface. init stores the app id, and every later load passes it to the SDK
 * together with the position's adCodeId, so init has to run first. Each attach or fetch method
 * builds one SDK object with an anonymous listener that turns SDK events into the matching
 * callback, checking for a null callback each time. The only state kept between calls is the app
 * id, plus the reward video lock and the current RewardVideoAD.
 */
package com.welvodor.breader.gdtad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.ad.callback.BannerAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeTemplateAdCallback;
import com.welvodor.breader.commonlib.ad.callback.RewardVideoAdCallback;
import com.welvodor.breader.commonlib.ad.callback.SplashAdCallback;
import com.welvodor.breader.commonlib.adloader.AdProvider;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广告。
 */
@Keep
public class BKAdImpl implements AdProvider {

    /**
     * Set only by init and null until then; every SDK object built below receives it.
     */
    private String mAppId;

    public BKAdImpl() {
    }

    /**
     * True from the start of a reward video load until the video completes, is closed or fails;
     * while it is set, further attachRewardVideoView calls return at once without loading.
     */
    private boolean mRewardVideoLock;
    /**
     * Kept in a field so the listener's onADLoad can call showAD on the same object that loaded.
     */
    private RewardVideoAD mRewardVideoAD;


    /**
     * The context is not kept and the result is always true; only the id is stored.
     */
    @Override
    public boolean init(Context context, String gdtAppId) {
        this.mAppId = gdtAppId;
        return true;
    }

    @Override
    public void onAppExit() {

    }

    /**
     * 横幅广告。
     */
    @Override
    public void attachBannerView(Activity activity, final AdConfigModel.AdPosItem adItem, final ViewGroup contentView, final BannerAdCallback callback) {
        BannerView bv = new BannerView(activity, ADSize.BANNER, mAppId, adItem.adCodeId);
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {

            }

            // A banner with no ad reports onLoadFailed; a received ad is not reported, only its
            // exposure through onADExposure.
            @Override
            public void onNoAD(AdError error) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onADClosed() {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onADCloseOverlay() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADClicked() {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onADExposure() {
                if (callback != null) {
                    callback.onAdShow();
                }
            }
        });
        // The banner is added to the container before loadAD, so it is already in place when the
        // ad arrives; contentView is not cleared first.
        contentView.addView(bv);
        bv.loadAD();
    }

    /**
     * 模板广告
     */
    @Override
    public void attachNativeTemplateAd(Activity activity, final AdConfigModel.AdPosItem adItem, final ViewGroup contentView, final NativeTemplateAdCallback callback) {
        // The requested size is the container's full width and a height that wraps the rendered
        // ad.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new com.qq.e.ads.nativ.ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), mAppId, adItem.adCodeId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
                if (callback != null) {
                    callback.onFetchFail();
                }
            }

            // A render failure uses the same onFetchFail as no ad or an empty list, so callers
            // cannot tell these cases apart.
            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                if (callback != null) {
                    callback.onFetchFail();
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                if (adList != null && adList.size() > 0) {
                    // Only the first view is used; it replaces whatever the container held and is
                    // rendered after it is attached.
                    NativeExpressADView nextAdView = adList.get(0);
                    contentView.removeAllViews();
                    contentView.addView(nextAdView);
                    nextAdView.render();
                } else {
                    if (callback != null) {
                        callback.onFetchFail();
                    }
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }
        });
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Asks for one ad, which matches onADLoaded attaching only the first entry.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem adItem, int reqCount, final RewardVideoAdCallback callback) {
        // 同一时间只加载一个激励视频
        if (mRewardVideoLock) {
            // A request made while another is running is dropped, and no callback is called for
            // it.
            return;
        }
        // The lock is set before the SDK object is created, so a repeat call during loading is
        // rejected.
        mRewardVideoLock = true;
        mRewardVideoAD = new RewardVideoAD(activity, mAppId, adItem.adCodeId, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                // 广告加载成功
                if (callback != null) {
                    callback.onLoad();
                }
                // The video is shown as soon as it loads; the caller gets onLoad first, then
                // onShow from onADExpose.
                if (mRewardVideoAD != null) {
                    mRewardVideoAD.showAD();
                }
            }

            @Override
            public void onVideoCached() {
                // 视频素材缓存成功
            }

            @Override
            public void onADShow() {
                // 广告展示
            }

            @Override
            public void onADExpose() {
                // 广告曝光
                if (callback != null) {
                    callback.onShow();
                }
            }

            // Reward events are not forwarded; the caller learns of completion only through
            // onPlayCompletion.
            @Override
            public void onReward() {
                // 广告奖励
            }

            @Override
            public void onADClick() {
                // 广告点击
                if (callback != null) {
                    callback.onClick();
                }
            }

            @Override
            public void onVideoComplete() {
                // 视频完成
                if (callback != null) {
                    callback.onPlayCompletion();
                }
                // Completion and close both release the lock; a second release only sets it to
                // false again.
                mRewardVideoLock = false;
            }

            @Override
            public void onADClose() {
                // 广告关闭
                if (callback != null) {
                    callback.onClose();
                }
                mRewardVideoLock = false;
            }

            @Override
            public void onError(AdError error) {
                // 广告加载失败
                if (callback != null) {
                    callback.onFailed();
                }
                // Releasing the lock on error lets the next attachRewardVideoView call load again.
                mRewardVideoLock = false;
            }
        });
        mRewardVideoAD.loadAD();
    }


    /**
     * 开屏广告
     */
    @Override
    public void attachSplashView(Activity activity,
                                 final AdConfigModel.AdPosItem adItem,
                                 final ViewGroup contentView,
                                 final String adInfo,
                                 final SplashAdCallback callback) {
        // The SplashAD is built with contentView and is not kept in a field.
        new SplashAD(activity, contentView, mAppId, adItem.adCodeId, new SplashADListener() {

            @Override
            public void onADDismissed() {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            // Having no ad is reported as onAdClose, the same signal as a normal dismissal.
            @Override
            public void onNoAD(AdError error) {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onADPresent() {
                // Ignore
            }

            @Override
            public void onADClicked() {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onADTick(long millisLeft) {
                // Ignore
            }

            @Override
            public void onADExposure() {
                if (callback != null) {
                    callback.onAdShow();
                }
            }
        }, 5000);
    }

    @Override
    public void fetchNativeAd(Context context,
                              final AdConfigModel.AdPosItem adPosItem,
                              final NativeAdCallback callback) {
        // Takes a Context rather than an Activity, and wraps each loaded item in GdtNativeAd
        // together with its position.
        NativeUnifiedAD adManager = new NativeUnifiedAD(context, mAppId, adPosItem.adCodeId, new NativeADUnifiedListener() {

            @Override
            public void onNoAD(AdError error) {
                if (callback != null) {
                    callback.onFetchFail();
                }
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty list is reported as a single onFetchFail.
                if (list == null || list.isEmpty()) {
                    if (callback != null) {
                        callback.onFetchFail();
                    }
                    return;
                }

                // Each non-null entry triggers its own onFetchSuccess, so one load can call the
                // callback several times; null entries are skipped, and a list holding only nulls
                // reports nothing.
                for (NativeUnifiedADData adData : list) {
                    if (adData == null) {
                        continue;
                    }

                    if (callback != null) {
                        callback.onFetchSuccess(new GdtNativeAd(adData, adPosItem));
                    }
                }
            }
        });

        // At least one ad is requested: an adCount of 0 or -2 becomes 1, while 3 stays 3.
        adManager.loadData(Math.max(1, adPosItem.adCount));
    }


}
