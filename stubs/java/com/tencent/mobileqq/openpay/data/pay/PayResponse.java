// Stand-in for the QQ Wallet open-pay SDK (payment through mobile QQ), which is not available here: the pay response holder.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
}
