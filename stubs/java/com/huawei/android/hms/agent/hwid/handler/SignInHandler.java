// Stand-in for the Huawei HMS Agent (HMS Core sign-in, pay and update helper), which is not available here: the sign-in callback the app implements.
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {
    void onResult(int rtnCode, SignInHuaweiId signInResult);
}
