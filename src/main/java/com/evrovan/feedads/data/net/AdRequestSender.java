/*
 * Holds one request and its listener, and fetches under this instance's toString as the tag that
 * cancel uses to drop undelivered results. send hands the ad to the app as AdData with the tracker
 * attached, while show delegates to an AbsADView. setAdRequest must be called before send or show.
 * A weak reference to a bound Activity lets results be dropped once it finishes without keeping it
 * alive.
 */
package com.evrovan.feedads.data.net;

import android.app.Activity;

import com.evrovan.feedads.api.AdData;
import com.evrovan.feedads.api.AdRequestListener;
import com.evrovan.feedads.api.AdViewListener;
import com.evrovan.feedads.common.AbsADView;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.event.AdEventTracker;

import java.lang.ref.WeakReference;

/**
 * 发送一个客户端的广告请求。绑定了 Activity 时，Activity 结束后到达的结果不再回调。
 */
public class AdRequestSender {
    private WeakReference<Activity> activityRef;
    private AdRequest adRequest;
    private AdEventTracker listener;

    public void bindActivity(Activity activity) {
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void setListener(AdEventTracker listener) {
        this.listener = listener;
    }

    private boolean isActivityGone() {
        if (activityRef == null) {
            return false;
        }
        Activity activity = activityRef.get();
        // An unbound sender never counts as gone. A bound activity counts as gone once it is
        // collected or finishing.
        return activity == null || activity.isFinishing();
    }

    /**
     * 请求一条广告素材，由应用自行渲染。
     */
    public void send(final AdRequestListener requestListener) {
        new AdFetcher().fetch(adRequest, new AdFetcher.ResponseCallback() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                if (isActivityGone()) {
                    return;
                }
                AdData adData = new AdData(adResponse.getAdInfo(), adRequest.getTemplates());
                adData.setAdListener(listener);
                requestListener.onSuccess(adData);
            }

            @Override
            public void onFailed(Exception exception) {
                if (!isActivityGone()) {
                    requestListener.onFailed(exception);
                }
            }
        }, toString());
    }

    /**
     * 请求广告并显示在 SDK 控件中。
     */
    public void show(AbsADView view, AdViewListener viewListener) {
        // The view fetches under its own tag, so cancel on this sender does not affect that
        // request.
        view.loadAd(adRequest, viewListener);
    }

    public void cancel() {
        HttpClient.cancel(toString());
    }
}
