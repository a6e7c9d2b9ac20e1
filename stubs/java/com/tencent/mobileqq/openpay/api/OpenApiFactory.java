// Stand-in for the QQ wallet open-pay SDK, which is not available here: handleIntent reads a pay result from an intent's plain extras retCode, retMsg and serialNumber (the order number) into a PayResponse for the listener; an intent without retCode holds none (false).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("retCode")) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("retCode", 0);
                response.retMsg = intent.getStringExtra("retMsg");
                response.serialNumber = intent.getStringExtra("serialNumber");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
