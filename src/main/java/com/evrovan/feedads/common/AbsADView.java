/*
 * Base ad view that fetches one ad, passes its content to a subclass through bindData, and reports
 * results to an AdViewListener. The view stays GONE from construction until a subclass calls
 * onContentLoaded, which shows it and sends the impression ping. openLink sends the click ping and
 * opens WebViewActivity, and release drops any pending result and detaches the view. adInfo is set
 * only in the fetch success callback, so onContentLoaded and openLink must follow a successful
 * load.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.api.AdViewListener;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.data.net.AdFetcher;
import com.evrovan.feedads.data.net.HttpClient;
import com.evrovan.feedads.data.net.loader.ImageError;
import com.evrovan.feedads.util.Logger;

/**
 * SDK 广告控件的基类：请求一条广告，交给子类 bindData 绘制；素材加载好后显示并发送展示打点，
 * openLink 发送点击打点并打开落地页，release 移除控件。结果通过 AdViewListener 回调。
 */
public abstract class AbsADView extends FrameLayout {
    protected AdContent adContent;
    /**
     * Tag passed to the fetch and to HttpClient.cancel in release, so a result that arrives after
     * release is never delivered to bindData.
     */
    protected final String requestTag = toString();
    private AdInfo adInfo;
    private AdViewListener listener;

    public AbsADView(Context context) {
        super(context);
        initViews(context);
    }

    public AbsADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AbsADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public AbsADView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * 是否显示关闭按钮，由子类实现显示。
     */
    public AbsADView cancelable(boolean cancelable) {
        return this;
    }

    /**
     * 素材加载完成前不占位。
     */
    protected void initViews(Context context) {
        setVisibility(GONE);
    }

    public void loadAd(AdRequest adRequest, AdViewListener listener) {
        this.listener = listener;
        // Both callbacks arrive on the main thread through HttpClient.deliver, and neither runs
        // once release has cancelled requestTag.
        new AdFetcher().fetch(adRequest, new AdFetcher.ResponseCallback() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                adInfo = adResponse.getAdInfo();
                // Subclasses override bindData to draw the content. An override that skips the
                // super call leaves adContent null.
                bindData(AdContent.of(adInfo));
            }

            @Override
            public void onFailed(Exception exception) {
                Logger.log(exception);
                if (AbsADView.this.listener != null) {
                    AbsADView.this.listener.onFailed(exception);
                }
            }
        }, requestTag);
    }

    protected void bindData(AdContent adContent) {
        this.adContent = adContent;
    }

    protected void onContentLoaded() {
        setVisibility(VISIBLE);
        // The impression ping is sent only when the ad has an iurl. It is fire-and-forget on the
        // HttpClient pool and is sent again each time this method is called.
        if (adInfo.getIurl() != null) {
            HttpClient.get(adInfo.getIurl());
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    protected void onLoadError(ImageError error) {
        Logger.logError(error);
        if (listener != null) {
            listener.onFailed(error);
        }
    }

    protected void openLink(String link) {
        // The click ping goes out before the page opens. A failure to start the activity is only
        // logged, and onAdClick still fires.
        if (adInfo.getCurl() != null) {
            HttpClient.get(adInfo.getCurl());
        }
        try {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("adid", adInfo.getAdid());
            getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
        if (listener != null) {
            listener.onAdClick();
        }
    }

    /**
     * Cancelling the tag stops a late fetch result from reaching bindData after removal. onClose
     * fires even when the view had no parent.
     */
    protected void release() {
        HttpClient.cancel(requestTag);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onClose();
        }
    }
}
