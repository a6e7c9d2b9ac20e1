// Stand-in for the Pangle (ByteDance CSJ) ad SDK (ad network), which is not available here: the feed ad type; the stand-in never creates one.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd {
}
