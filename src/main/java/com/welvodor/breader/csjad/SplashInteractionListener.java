package com.welvodor.breader.csjad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Skip and timer end both map to onAdClose. The caller gets a single close signal whichever way
 * the splash ends.
 */
class SplashInteractionListener implements TTSplashAd.AdInteractionListener{

    final SplashLoadListener outer;

    SplashInteractionListener(SplashLoadListener outer){
        this.outer = outer;
    }

    @Override
    public void onAdClicked(View view, int type) {
        if(outer.listener != null){
            outer.listener.onAdClick();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if(outer.listener != null){
            outer.listener.onAdShow();
        }
    }

    @Override
    public void onAdSkip() {
        if(outer.listener != null){
            outer.listener.onAdClose();
        }
    }

    @Override
    public void onAdTimeOver() {
        if(outer.listener != null){
            outer.listener.onAdClose();
        }
    }
}
