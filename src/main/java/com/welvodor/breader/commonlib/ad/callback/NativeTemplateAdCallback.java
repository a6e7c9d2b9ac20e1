/*
 * Life-cycle events of a template ad: shown, clicked, closed, or failed to fetch.
 */
package com.welvodor.breader.commonlib.ad.callback;

/**
 * 模板广告回调。
 */
public interface NativeTemplateAdCallback {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onFetchFail();
}
