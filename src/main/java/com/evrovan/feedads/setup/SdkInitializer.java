/*
 * Singleton whose init resends the ping URLs cached by FeedbackSender. When the device is offline,
 * nothing is sent and the cache is kept for a later init.
 */
package com.evrovan.feedads.setup;

import android.content.Context;

import com.evrovan.feedads.data.cache.FeedbackSender;

/**
 * 初始化时补发离线期间缓存的打点。
 */
public class SdkInitializer {
    private static final SdkInitializer instance = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        FeedbackSender.getInstance(context).flush();
    }
}
