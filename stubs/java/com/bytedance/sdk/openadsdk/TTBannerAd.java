// Stand-in for the Pangle (ByteDance CSJ) ad SDK (ad network), which is not available here: the banner ad type; the stand-in never creates one.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {
    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    View getBannerView();

    void setSlideIntervalTime(int intervalMillis);

    void setBannerInteractionListener(AdInteractionListener listener);
}
