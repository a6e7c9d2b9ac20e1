/*
 * Callbacks an ad view reports to the app: load success, ad click, close and load failure.
 */
package com.evrovan.feedads.api;

/**
 * 通用AdView的异步请求回调接口
 */
public interface AdViewListener {
    void onSuccess();

    void onAdClick();

    void onClose();

    void onFailed(Exception ex);
}
