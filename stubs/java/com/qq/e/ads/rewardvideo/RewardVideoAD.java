// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: a reward video whose load answers "no fill" and which never shows.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdError.postNoFill(listener::onError);
    }

    public void showAD() {
        // nothing was loaded, so there is nothing to show
    }
}
