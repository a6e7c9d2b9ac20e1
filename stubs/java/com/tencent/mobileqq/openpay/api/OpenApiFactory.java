// Stand-in for the QQ wallet open-pay SDK, which is not available here: returns a handle that finds no QQ wallet data in intents (handleIntent false), so no payment ever completes.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

public final class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                return false;
            }
        };
    }
}
