/*
 * Forwards splash click and show events to the SplashAdCallback held by the SplashLoadListener
 * that created it.
 */
package com.welvodor.breader.csjad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashInteractionListener implements TTSplashAd.AdInteractionListener{

    final SplashLoadListener loadListener;

    SplashInteractionListener(SplashLoadListener loadListener){
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClicked(View view, int type) {
        if(loadListener.listener != null){
            loadListener.listener.onAdClick();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if(loadListener.listener != null){
            loadListener.listener.onAdShow();
        }
    }

    /**
     * Skip and countdown end both become onAdClose, so the callback cannot tell whether the user
     * skipped or the splash ran its full time.
     */
    @Override
    public void onAdSkip() {
        if(loadListener.listener != null){
            loadListener.listener.onAdClose();
        }
    }

    @Override
    public void onAdTimeOver() {
        if(loadListener.listener != null){
            loadListener.listener.onAdClose();
        }
    }
}
