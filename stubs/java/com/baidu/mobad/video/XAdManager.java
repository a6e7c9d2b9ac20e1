// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: the video ad manager; setting the app id keeps nothing.
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {
    private static final XAdManager INSTANCE = new XAdManager();

    private XAdManager() {
    }

    public static XAdManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setAppSid(String appSid) {
    }
}
