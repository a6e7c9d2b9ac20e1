/*
 * Adapts the Baidu ad SDK to the app's AdProvider interface. init registers the app key, and each
 * attach or fetch method builds an SDK ad object whose listener turns SDK events into the app's
 * banner, splash, reward video or native callbacks, each guarded by a null check. Reward video
 * adds a watchdog: a shared Runnable is posted on a main-thread Handler for 60 seconds, and it is
 * removed on show, close, click, completion or final failure. Because each BKAdImpl owns a single
 * watchdog and handler, overlapping reward requests share one listener slot.
 */
package com.welvodor.breader.baiduad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.production.rewardvideo.MobRewardVideoActivity;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.welvodor.breader.commonlib.ad.callback.BannerAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeAdCallback;
import com.welvodor.breader.commonlib.ad.callback.RewardVideoAdCallback;
import com.welvodor.breader.commonlib.ad.callback.SplashAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeTemplateAdCallback;
import com.welvodor.breader.commonlib.adloader.AdProvider;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.external.ActivityStack;

import java.util.List;

import org.json.JSONObject;

/**
 * 百度广告实现类
 */
@Keep
public class BKAdImpl implements AdProvider {
    private static final String TAG = "BKAdImpl";
    /**
     * One runnable is reused for every reward request. startWatchDog overwrites its listener, so a
     * newer request replaces the callback that an older one would have failed.
     */
    private RewardVideoWatchDog mRewardVideoWatchDogRunnable = new RewardVideoWatchDog();
    /**
     * Bound to the main looper, so the watchdog runs on the UI thread, where finishing an activity
     * takes place.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean init(Context context, String appKey) {

        // Catching Throwable also covers errors such as missing SDK classes, so init reports false
        // instead of crashing.
        try {
            //<editor-fold desc="-----------initial AppSId">
            com.baidu.mobads.AdView.setAppSid(context.getApplicationContext(), appKey);
            // The same key goes to both the ad view side and the video manager, each through the
            // application context rather than the caller's context.
            XAdManager.getInstance(context.getApplicationContext()).setAppSid(appKey);

            //<editor-fold desc="-----------设置ActionBar颜色">
            AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    @Override
    public void onAppExit() {

    }

    @Override
    public void attachBannerView(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, final BannerAdCallback callback) {
        // adCodeId selects the placement. The view gets its listener before it is added to the
        // container.
        AdView adView = new AdView(activity, adPosItem.adCodeId);
        adView.setListener(new AdViewListener() {
            public void onAdSwitch() {

            }

            public void onAdShow(JSONObject info) {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            public void onAdReady(com.baidu.mobads.AdView adView) {

            }

            // The failure reason text is dropped; the caller only learns that loading failed.
            public void onAdFailed(String reason) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            public void onAdClose(JSONObject info) {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            public void onAdClick(JSONObject info) {
                if (callback != null) {
                    callback.onAdClick();
                }
            }
        });
        // Full width, with the height wrapped to the ad content.
        container.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }


    @Override
    public void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, NativeTemplateAdCallback templateAdLoadCallback) {
        // no template ad here, report failure right away
        if (templateAdLoadCallback != null) {
            // Reporting failure synchronously lets the caller react at once, since this provider
            // builds no template ad.
            templateAdLoadCallback.onFetchFail();
        }
    }

    @Override
    public void attachSplashView(Activity activity, AdConfigModel.AdPosItem adPosItem, ViewGroup container, String adInfo, SplashAdCallback callback) {
        // The 30 MB video cache cap is set again before every splash request.
        SplashAd.setMaxVideoCacheCapacityMb(30);
        new SplashAd(activity, container, new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                // A failed splash is reported as a close, not a failure, so the caller takes the
                // same path as when the splash is dismissed.
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onAdPresent() {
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
        }, adPosItem.adCodeId, true);
    }

    @Override
    public void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem adPosItem, int count, RewardVideoAdCallback callback) {
        // The watchdog starts before the first attempt, so its 60 seconds span all retries rather
        // than each attempt.
        startWatchDog(callback);
        attachRewardVideoViewInner(activity, adPosItem, callback, 0);
    }

    private void attachRewardVideoViewInner(Activity activity, final AdConfigModel.AdPosItem adPosItem, final RewardVideoAdCallback callback, final int retryTime) {
        // Each attempt, including every retry, builds a new RewardVideoAd; the previous one is not
        // kept.
        RewardVideoAd rewardVideoAd = new RewardVideoAd(activity, adPosItem.adCodeId, new RewardVideoAd.RewardVideoAdListener() {

            @Override
            public void onAdShow() {
                if (callback != null) {
                    callback.onShow();
                }
                stopWatchDog();
            }

            @Override
            public void onAdFailed(String reason) {
                // retryTime counts retries, and attempts run with values 0 through 5. A load that
                // keeps failing is therefore tried six times, and only the failure at 5 reaches
                // the callback and stops the watchdog. Retries start at once, with no delay.
                if (retryTime < 5) {
                    attachRewardVideoViewInner(activity, adPosItem, callback, retryTime + 1);
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    stopWatchDog();
                }
            }

            @Override
            public void onAdClose(float playScale) {
                if (callback != null) {
                    callback.onClose();
                }
                stopWatchDog();
            }

            @Override
            public void onVideoDownloadSuccess() {
                if (callback != null) {
                    // A finished download only reports onLoad; the watchdog keeps running until
                    // the ad shows or ends.
                    callback.onLoad();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
                stopWatchDog();
            }

            @Override
            public void playCompletion() {
                if (callback != null) {
                    callback.onPlayCompletion();
                }
                // Stopping again on a later close does no harm, since removing an absent callback
                // from the Handler does nothing.
                stopWatchDog();
            }

            @Override
            public void onAdClick() {
                if (callback != null) {
                    callback.onClick();
                }
                stopWatchDog();
            }
        });
        // show is called right after load, without waiting for onVideoDownloadSuccess.
        rewardVideoAd.load();
        rewardVideoAd.show();
    }

    @Override
    public void fetchNativeAd(final Context context, final AdConfigModel.AdPosItem adPosItem, final NativeAdCallback callback) {
        // 创建信息流广告
        final BaiduNative baiduNative = new BaiduNative(context.getApplicationContext(), adPosItem.adCodeId,
                new BaiduNative.BaiduNativeNetworkListener() {
                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        notifyFailed();
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        // Only the first response is used; an empty or null list counts as a
                        // failure.
                        if (list == null || list.size() == 0) {
                            notifyFailed();
                        } else {
                            NativeResponse nativeResponse = list.get(0);
                            // An ad that the SDK reports as unavailable for this context is
                            // treated like a failed fetch.
                            if (!nativeResponse.isAdAvailable(context)) {
                                notifyFailed();
                            } else {
                                BKNativeAd ad = new BKNativeAd(nativeResponse, adPosItem);
                                notifyLoaded(ad);
                            }
                        }
                    }

                    private void notifyLoaded(BaseNativeAd ad) {
                        if (callback != null) {
                            callback.onFetchSuccess(ad);
                        }
                    }

                    private void notifyFailed() {
                        if (callback != null) {
                            callback.onFetchFail();
                        }
                    }
                });
        // The request is sent after the listener is wired; results arrive later through
        // onNativeLoad or onNativeFail.
        baiduNative.makeRequest(new RequestParameters.Builder()
                .downloadAppConfirmPolicy(2).build());
    }

    private void startWatchDog(RewardVideoAdCallback callback) {
        mRewardVideoWatchDogRunnable.setListener(callback);
        // Fires after 60 000 ms unless stopWatchDog removes it first.
        mHandler.postDelayed(mRewardVideoWatchDogRunnable, 60 * 1000);
    }

    private void stopWatchDog() {
        // Clearing the listener as well as removing the runnable means that a run which still
        // executes reports nothing.
        mRewardVideoWatchDogRunnable.setListener(null);
        mHandler.removeCallbacks(mRewardVideoWatchDogRunnable);
    }

    // closes a stuck reward video page and reports failure when no result arrives in time
    private static class RewardVideoWatchDog implements Runnable {
        private RewardVideoAdCallback listener;

        public void setListener(RewardVideoAdCallback callback) {
            listener = callback;
        }

        @Override
        public void run() {
            // Only the top activity is examined, and it is closed only when it is the SDK's reward
            // video page. Popping it first keeps the app's ActivityStack in step with the finish.
            Activity activity = ActivityStack.getActivityStack().peek();
            if (activity instanceof MobRewardVideoActivity) {
                ActivityStack.getActivityStack().pop();
                activity.finish();
            }
            if (listener != null) {
                listener.onFailed();
                // Nulling the listener makes each run report failure at most once.
                listener = null;
            }
        }
    }
}
