/*
 * Receives the splash load result for one attachSplashView call. On success it adds the splash
 * view to the caller's container and attaches a SplashInteractionListener.
 */
package com.welvodor.breader.csjad;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.welvodor.breader.commonlib.ad.callback.SplashAdCallback;

class SplashLoadListener implements TTAdNative.SplashAdListener {

    final ViewGroup container;
    final SplashAdCallback listener;

    SplashLoadListener(BKAdImpl bkAd, SplashAdCallback listener, ViewGroup container) {
        this.listener = listener;
        this.container = container;
    }


    /**
     * Errors, timeouts, a null ad and an ad without a view all end in onAdClose, the same call a
     * finished splash makes, so the caller moves on without a separate failure path.
     */
    @Override
    public void onError(int code, String message) {
        if(listener != null){
            listener.onAdClose();
        }
    }

    @Override
    public void onTimeout() {
        if(listener != null){
            listener.onAdClose();
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        if (ad == null) {
            if(listener != null){
                listener.onAdClose();
            }
            return;
        }
        //获取SplashView
        View view = ad.getSplashView();
        if (view == null) {
            if(listener != null){
                listener.onAdClose();
            }
            return;
        }
        container.addView(view);
        ad.setSplashInteractionListener(new SplashInteractionListener(this));
    }

}
