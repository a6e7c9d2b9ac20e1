// Stand-in for the QQ wallet open-pay SDK, which is not available here: the API handle; QQ is not installed here, so no intent carries a QQ wallet result.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

public interface IOpenApi {
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
