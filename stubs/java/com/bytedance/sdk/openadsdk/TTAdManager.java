// Stand-in for the Pangle (CSJ) ad SDK (an ad service), which is not available here: the factory of ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * Asks for no permission here, unlike the SDK.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
