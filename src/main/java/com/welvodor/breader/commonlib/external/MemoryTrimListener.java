package com.welvodor.breader.commonlib.external;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.bumptech.glide.l;
import com.melrevia.common.AppContextHolder;

/**
 * Each call registers one more listener, so call it once. AppContextHolder.appContext must already
 * be set.
 */
public class MemoryTrimListener implements ComponentCallbacks2 {
    public static void register() {
        AppContextHolder.appContext.registerComponentCallbacks(new MemoryTrimListener());
    }

    // start ComponentCallbacks

    @Override
    public void onTrimMemory(int level) {
        // 将内存裁剪级别交给 Glide
        l.a(AppContextHolder.appContext).a(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        // 清除内存缓存
        l.a(AppContextHolder.appContext).b();
    }

    // end ComponentCallbacks
}
