// Stand-in for the Pangle (ByteDance CSJ) ad SDK (ad network), which is not available here: its loaders report no ad (onError 20001, no fill) for every request.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    private static final int NO_FILL = 20001;
    private static final String NO_AD = "no ad: Pangle SDK is not available in this build";

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadBannerAd(AdSlot adSlot, final BannerAdListener listener) {
                if (listener != null) {
                    main.post(() -> listener.onError(NO_FILL, NO_AD));
                }
            }

            @Override
            public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener) {
                if (listener != null) {
                    main.post(() -> listener.onError(NO_FILL, NO_AD));
                }
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
                if (listener != null) {
                    main.post(() -> listener.onError(NO_FILL, NO_AD));
                }
            }

            @Override
            public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
                if (listener != null) {
                    main.post(() -> listener.onError(NO_FILL, NO_AD));
                }
            }
        };
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
