// Stand-in for the Pangle (CSJ) ad SDK (an ad service), which is not available here: a loaded feed ad (never delivered by the stand-in).
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;

public interface TTFeedAd {
    String getTitle();

    String getDescription();

    Bitmap getAdLogo();
}
