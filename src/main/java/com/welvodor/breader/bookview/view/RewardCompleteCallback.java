/*
 * Handles the reply to a reward claim. On success it marks the reward as granted and lets
 * AdStateListener resume reading if the ad has already closed. It then shows a toast.
 */
package com.welvodor.breader.bookview.view;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;

class RewardCompleteCallback implements RequestCallback {
    final AdStateListener stateListener;

    RewardCompleteCallback(AdStateListener adStateListener) {
        this.stateListener = adStateListener;
    }

    @Override
    public void fail(String str) {
        AppUtils.showToast(str, false);
    }

    @Override
    public void success(Object obj) {
        int i = (Integer) obj;
        this.stateListener.requestCallback.callback.adShown = true;
        this.stateListener.scheduleResumeCheck();
        AppUtils.showToast("关闭页面，继续阅读吧！", false);
        // A returned 0 clears the stored invitation video key and updates the page controller.
        if (i == 0) {
            PrefUtils.putString("invicativeVideoKey", "");
            this.stateListener.requestCallback.callback.activity.pageController.update(true);
        }
    }
}
