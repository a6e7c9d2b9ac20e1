// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: the splash ad's callbacks.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
