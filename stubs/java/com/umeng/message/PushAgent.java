// Stand-in for UMeng push (push notification SDK), which is not available here: registration always reports failure (no push service, no device token); nothing is ever delivered.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure("-1", "UMeng push is not available in this build"));
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** The handler the app set; the stand-in itself never calls it (no notification arrives). */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void onAppStart() {
    }
}
