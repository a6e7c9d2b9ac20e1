/*
 * Stores the fetched monthly charge info on the activity and opens the close-ad dialog,
 * preselecting the first entry marked as the default.
 */
package com.welvodor.breader.bookview.view;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.model.ChargeInfoMonthlyModel;

// 包月充值信息加载回调
class ChargeInfoLoadCallback implements RequestCallback {
    final BookViewCallback callback;

    ChargeInfoLoadCallback(BookViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void fail(String str) {
        AppUtils.showToast(str, false);
    }

    @Override
    public void success(Object obj) {
        callback.activity.chargeInfo = (ChargeInfoMonthlyModel) obj;
        if (callback.activity.chargeInfo != null) {
            // Example: default flags [0, 1, 1] set closeAdCount to 1 and stop at the first match.
            // With no default entry, closeAdCount keeps its previous value and the dialog still
            // opens. A null result opens nothing.
            for (int i = 0; i < callback.activity.chargeInfo.chargeInfoList.size(); i++) {
                if (callback.activity.chargeInfo.chargeInfoList.get(i).isDefault == 1) {
                    callback.activity.closeAdCount = i;
                    callback.activity.showCloseAdDialog();
                    return;
                }
            }
            callback.activity.showCloseAdDialog();
        }
    }
}
