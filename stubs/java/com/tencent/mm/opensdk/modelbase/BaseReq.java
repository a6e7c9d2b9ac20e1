// Stand-in for the WeChat OpenSDK (WeChat sign-in, share and pay), which is not available here: the base of requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
