/*
 * Forwards a loaded banner's show and click events to the BannerAdCallback held by the
 * BannerLoadListener that created it, skipping them when that callback is null.
 */
package com.welvodor.breader.csjad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTBannerAd;

class BannerInteractionListener implements TTBannerAd.AdInteractionListener {

    final BannerLoadListener loadListener;

    BannerInteractionListener(BannerLoadListener loadListener){
        this.loadListener = loadListener;
    }

    @Override
    public void onAdShow(View view, int type) {
        if(loadListener.listener != null){
            loadListener.listener.onAdShow();
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        if(loadListener.listener != null){
            loadListener.listener.onAdClick();
        }
    }

}
