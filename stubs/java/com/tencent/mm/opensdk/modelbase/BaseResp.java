// Stand-in for the WeChat OpenSDK (WeChat sign-in, share and pay), which is not available here: the base of responses WeChat sends back, with its error code and message.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
