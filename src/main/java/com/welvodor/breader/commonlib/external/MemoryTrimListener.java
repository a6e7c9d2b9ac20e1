package com.welvodor.breader.commonlib.external;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;

/**
 * Each call registers one more listener, so call it once. CommonManager.application must already
 * be set.
 */
public class MemoryTrimListener implements ComponentCallbacks2 {
    public static void register() {
        CommonManager.application.registerComponentCallbacks(new MemoryTrimListener());
    }

    // start ComponentCallbacks

    @Override
    public void onTrimMemory(int level) {
        // 将内存裁剪级别交给 Glide
        Glide.get(CommonManager.application).trimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        // 清除内存缓存
        Glide.get(CommonManager.application).clearMemory();
    }

    // end ComponentCallbacks
}
