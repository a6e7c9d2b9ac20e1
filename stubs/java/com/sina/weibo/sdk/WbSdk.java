// Stand-in for the Sina Weibo SDK (Weibo sign-in), which is not available here: install() keeps nothing.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo authInfo) {
    }
}
