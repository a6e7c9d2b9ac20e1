// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: a reward video whose every load answers "no fill" and which never shows.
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
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no fill"));
    }

    public void show() {
        // nothing was loaded, so there is nothing to show
    }
}
