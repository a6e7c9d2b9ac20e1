// Stand-in for the Pangle (CSJ) ad SDK (an ad service), which is not available here: the app's listener for ad app downloads (the stand-in downloads nothing, so it has no calls).
package com.bytedance.sdk.openadsdk;

public interface TTGlobalAppDownloadListener {
}
