/*
 * Runs on the UI handler when a reward ad fails to load or show, and then shows a fixed toast.
 */
package com.welvodor.breader.bookview.view;

import com.melrevia.common.util.AppUtils;

class AdFailedToastRunnable implements Runnable {
    final AdStateListener stateListener;

    AdFailedToastRunnable(AdStateListener adStateListener) {
        this.stateListener = adStateListener;
    }

    @Override
    public void run() {
        if (this.stateListener.requestCallback.callback.activity.progressDialog != null) {
            this.stateListener.requestCallback.callback.activity.progressDialog.dismiss();
            // Setting the field to null lets the null checks in AdStateListener skip a dialog that
            // has already been dismissed.
            this.stateListener.requestCallback.callback.activity.progressDialog = null;
        }
        AppUtils.showToast("广告在偷懒，稍后再试哦", false);
    }
}
