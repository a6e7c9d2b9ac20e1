// Stand-in for the Huawei HMS Agent (HMS Core sign-in, pay and update helper), which is not available here: the update-check callback the app implements.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
