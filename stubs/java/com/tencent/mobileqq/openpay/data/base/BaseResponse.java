// Stand-in for the QQ Wallet open-pay SDK (payment through mobile QQ), which is not available here: the base of responses QQ sends back; retCode 0 means success.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode = -9999999;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
