// Stand-in for the Tencent GDT ad SDK (ad network), which is not available here: loadAD reports no ad (onError); showAD shows nothing.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError(5004, "no ad: GDT SDK is not available in this build")));
        }
    }

    public void showAD() {
    }
}
