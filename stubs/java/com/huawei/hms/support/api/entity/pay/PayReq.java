// Stand-in for Huawei HMS pay (in-app payment request), which is not available here: a plain holder of the request fields the app fills in.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public int sdkChannel;
    public String url;
    public String merchantName;
    public String serviceCatalog;
    public String sign;
}
