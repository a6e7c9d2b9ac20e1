package com.welvodor.breader.csjad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTBannerAd;

/**
 * Only show and click are forwarded to the banner callback. No close event is passed on.
 */
class BannerInteractionListener implements TTBannerAd.AdInteractionListener {

    final BannerLoadListener outer;

    BannerInteractionListener(BannerLoadListener outer){
        this.outer = outer;
    }

    @Override
    public void onAdShow(View view, int type) {
        if(outer.listener != null){
            outer.listener.onAdShow();
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        if(outer.listener != null){
            outer.listener.onAdClick();
        }
    }

}
