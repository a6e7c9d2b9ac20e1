// Stand-in for the Tencent GDT ad SDK (ad network), which is not available here: like the SDK, the constructor fetches at once; it reports no ad (onNoAD) and shows nothing.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener, int fetchDelay) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "no ad: GDT SDK is not available in this build")));
        }
    }
}
