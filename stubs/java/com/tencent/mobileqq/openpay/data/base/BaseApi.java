// Stand-in for the QQ Wallet open-pay SDK (payment through mobile QQ), which is not available here: the base of requests sent to QQ.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public String appId;

    public abstract boolean checkParams();
}
