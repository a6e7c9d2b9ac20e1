// Stand-in for the Sina Weibo SDK (Weibo sign-in), which is not available here: accepts the app key, redirect URL and scope and keeps nothing, since no sign-in can happen.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
