// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: a splash ad that answers "no fill" as soon as it is made.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener, int fetchDelay) {
        AdError.postNoFill(listener::onNoAD);
    }
}
