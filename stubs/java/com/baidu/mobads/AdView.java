// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: a banner view that stays empty and reports "no fill" once its listener is set.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static String appSid;

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void setListener(AdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no fill"));
    }
}
