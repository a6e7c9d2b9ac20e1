/*
 * Splash ad events. Because a failed load also arrives as onAdClose, a receiver must handle that
 * call even when no ad was shown.
 */
package com.welvodor.breader.commonlib.ad.callback;

/**
 * 开屏广告回调。各平台把加载失败也报告为 onAdClose。
 */
public interface SplashAdCallback {
    void onAdShow();

    void onAdClick();

    void onAdClose();
}
