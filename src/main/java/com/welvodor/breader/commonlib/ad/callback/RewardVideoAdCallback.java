/*
 * Reports each step of a reward video ad, from load to close, with onFailed covering any failure.
 */
package com.welvodor.breader.commonlib.ad.callback;

/**
 * 激励视频回调。
 */
public interface RewardVideoAdCallback {
    void onLoad();

    void onShow();

    void onClick();

    void onPlayCompletion();

    void onRewardVerified();

    void onClose();

    void onFailed();
}
