// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: a splash ad that reports "no fill" at once.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    private static int maxVideoCacheMb;

    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String adPlaceId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no fill"));
    }

    public static void setMaxVideoCacheCapacityMb(int mb) {
        maxVideoCacheMb = mb;
    }
}
