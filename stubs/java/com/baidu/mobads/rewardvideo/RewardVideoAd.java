// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: load reports no ad (onAdFailed); show shows nothing.
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdFailed(String reason);

        void onAdClose(float playScale);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdClick();
    }

    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onAdFailed("no ad: Baidu Mobads SDK is not available in this build"));
        }
    }

    public void show() {
    }
}
