// Stand-in for the Sina Weibo SDK (Weibo sign-in), which is not available here: authorize() reports a failure (Weibo not installed) to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed")));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
