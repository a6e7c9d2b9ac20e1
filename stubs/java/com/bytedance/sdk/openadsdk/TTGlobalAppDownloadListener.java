// Stand-in for the Pangle (ByteDance CSJ) ad SDK (ad network), which is not available here: the app-download listener type the app passes in; nothing is downloaded.
package com.bytedance.sdk.openadsdk;

public interface TTGlobalAppDownloadListener {
}
