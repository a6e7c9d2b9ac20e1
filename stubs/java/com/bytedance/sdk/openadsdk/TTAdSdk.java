// Stand-in for the Pangle (CSJ) ad SDK (an ad service), which is not available here: the SDK entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * The context and config are ignored, unlike the SDK, which starts with them.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
