// Stand-in for the QQ wallet open-pay SDK, which is not available here: the result of a QQ wallet payment for the order serialNumber; retCode 0 is paid.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
