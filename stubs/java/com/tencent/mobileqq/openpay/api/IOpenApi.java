// Stand-in for the QQ Wallet open-pay SDK (payment through mobile QQ), which is not available here: the API handle; the stand-in's handle reports mobile QQ as not installed.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {
    boolean execApi(BaseApi api);

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
