// Stand-in for the QQ wallet open-pay SDK, which is not available here: the base of responses QQ sends back, with its code and message.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode;
    public String retMsg;
}
