// Stand-in for the Pangle (CSJ) ad SDK (an ad service), which is not available here: the ad loader; every load answers "no fill" (error 20001) on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    public static final int NO_FILL = 20001;

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    TTAdNative() {
    }

    private static void noFill(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * The slot is ignored and no ad request is sent, where the SDK requests an ad matching the
     * slot.
     */
    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        noFill(() -> listener.onError(NO_FILL, "no fill"));
    }
}
