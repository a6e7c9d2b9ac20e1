/*
 * Receives the banner load result for one attachBannerView call and keeps the caller's callback,
 * target size and parent view. On success it adds the banner view to parent at that size and hands
 * itself to a BannerInteractionListener for show and click events. On error, or when no view comes
 * back, it sends onLoadFailed.
 */
package com.welvodor.breader.csjad;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.welvodor.breader.commonlib.ad.callback.BannerAdCallback;

class BannerLoadListener implements TTAdNative.BannerAdListener {

    final BannerAdCallback listener;
    final int width;
    final int height;
    final ViewGroup parent;

    BannerLoadListener(BKAdImpl bkAd,BannerAdCallback listener,int width,int height,ViewGroup parent){
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.parent = parent;
    }

    @Override
    public void onError(int code, String message) {
        if(listener != null){
            listener.onLoadFailed();
        }
    }

    @Override
    public void onBannerAdLoad(TTBannerAd ad) {
        // A null ad and an ad without a view are both treated as load failures, and nothing is
        // added to parent.
        View bannerView = ad == null ? null : ad.getBannerView();
        if(bannerView == null){
            if(listener != null){
                listener.onLoadFailed();
            }
            return;
        }

        //设置slide的间隔时间
        ad.setSlideIntervalTime(30 * 1000);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,height);

        //将广告View添加到容器
        parent.addView(bannerView,params);

        //设置广告互动监听回调
        ad.setBannerInteractionListener(new BannerInteractionListener(this));
    }

}
