// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: the native ad type; the stand-in never creates one.
package com.baidu.mobad.feeds;

import android.content.Context;

public interface NativeResponse {
    boolean isAdAvailable(Context context);
}
