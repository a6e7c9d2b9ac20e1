// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: the SDK's app-id holder.
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {
    private static XAdManager instance;
    private String appSid;

    public static synchronized XAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new XAdManager();
        }
        return instance;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }
}
