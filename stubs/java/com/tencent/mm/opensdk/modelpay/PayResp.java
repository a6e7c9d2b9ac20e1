// Stand-in for the WeChat OpenSDK (WeChat sign-in, share and pay), which is not available here: the pay result WeChat sends back, with the order id the request carried in extData.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
