/*
 * Events that a banner ad reports back: shown, clicked, closed or failed to load.
 */
package com.welvodor.breader.commonlib.ad.callback;

/**
 * 横幅广告回调，由各平台适配器在展示、点击、关闭和加载失败时调用。
 */
public interface BannerAdCallback {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onLoadFailed();
}
