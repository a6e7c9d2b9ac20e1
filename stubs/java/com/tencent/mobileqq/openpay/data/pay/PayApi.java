// Stand-in for the QQ Wallet open-pay SDK (payment through mobile QQ), which is not available here: the pay request, with the SDK's own parameter check.
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public class PayApi extends BaseApi {
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    @Override
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(tokenId)
                && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(sig)
                && !TextUtils.isEmpty(sigType)
                && timeStamp > 0
                && !TextUtils.isEmpty(serialNumber);
    }
}
