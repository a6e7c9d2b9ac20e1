// Stand-in for the QQ wallet open-pay SDK, which is not available here: receives the responses QQ sends back.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
