// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: like the SDK, the constructor fetches at once; it reports no ad (onAdFailed) and shows nothing.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String adPlaceId, boolean canClick) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onAdFailed("no ad: Baidu Mobads SDK is not available in this build"));
        }
    }

    public static void setMaxVideoCacheCapacityMb(int megabytes) {
    }
}
