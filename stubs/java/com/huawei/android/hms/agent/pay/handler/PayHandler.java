// Stand-in for the Huawei HMS Agent (HMS Core sign-in, pay and update helper), which is not available here: the pay callback the app implements.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int retCode, PayResultInfo payInfo);
}
