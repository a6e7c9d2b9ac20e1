/*
 * Follows one reward video through its lifecycle. Two flags on the shared BookViewCallback control
 * when reading resumes: onClose sets rewardShown, and the claim started in onResume sets adShown
 * through RewardCompleteCallback. Whichever of the two arrives second makes scheduleResumeCheck
 * post an AdResumeRunnable. A failure posts a toast runnable to the UI handler, and close or end
 * removes the progress dialog.
 */
package com.welvodor.breader.bookview.view;

import com.welvodor.breader.commonlib.listener.AdLifecycleListener;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.user.request.RewardVideoClaimTask;

class AdStateListener implements AdLifecycleListener {
    final AdRequestCallback requestCallback;
    final AdConfigModel.AdPosItem adPosItem;

    AdStateListener(AdRequestCallback adRequestCallback, AdConfigModel.AdPosItem adPosItem) {
        this.requestCallback = adRequestCallback;
        this.adPosItem = adPosItem;
    }

    // 广告已关闭且奖励已发放后，延迟恢复阅读
    final void scheduleResumeCheck() {
        // All three conditions must hold. A close with no granted reward, or a reward that arrives
        // before book info exists, schedules nothing. Only the second of the two callers finds
        // both flags true, so a single resume is posted whatever order they arrive in.
        if (this.requestCallback.callback.rewardShown && this.requestCallback.callback.adShown && this.requestCallback.callback.bookInfo != null) {
            this.requestCallback.callback.activity.uiHandler.postDelayed(new AdResumeRunnable(this), 500L);
        }
    }

    @Override
    public void onClose() {
        if (this.requestCallback.callback.activity.progressDialog != null) {
            this.requestCallback.callback.activity.progressDialog.dismiss();
            this.requestCallback.callback.activity.progressDialog = null;
        }
        this.requestCallback.callback.rewardShown = true;
        scheduleResumeCheck();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        new RewardVideoClaimTask(this.requestCallback.callback.activity, this.adPosItem, new RewardCompleteCallback(this));
        EventTracker.onEvent(this.requestCallback.callback.activity, "AD_BOOKVIEW_REWARD_VIDEO_COMPLETION");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onEnd() {
        if (this.requestCallback.callback.activity.progressDialog != null) {
            this.requestCallback.callback.activity.progressDialog.dismiss();
            this.requestCallback.callback.activity.progressDialog = null;
        }
    }

    @Override
    public void onFailed() {
        this.requestCallback.callback.activity.uiHandler.post(new AdFailedToastRunnable(this));
    }
}
