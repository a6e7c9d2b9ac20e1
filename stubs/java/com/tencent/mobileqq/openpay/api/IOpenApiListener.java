// Stand-in for the QQ Wallet open-pay SDK (payment through mobile QQ), which is not available here: the response callback the app implements.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
