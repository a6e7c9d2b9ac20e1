// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: the splash ad callback the app implements.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
