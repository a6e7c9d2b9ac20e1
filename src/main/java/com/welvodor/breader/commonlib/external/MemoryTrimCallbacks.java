/*
 * Forwards system memory pressure to Glide: a low-memory signal clears its memory cache, and each
 * trim level is passed through unchanged. Each registerMemoryCallbacks call registers one more
 * instance.
 */
package com.welvodor.breader.commonlib.external;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;

public class MemoryTrimCallbacks implements ComponentCallbacks2 {

    public static void registerMemoryCallbacks() {
        CommonManager.application.registerComponentCallbacks(new MemoryTrimCallbacks());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        Glide.get(CommonManager.application).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Glide.get(CommonManager.application).trimMemory(level);
    }
}
