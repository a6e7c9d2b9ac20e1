/*
 * Resumes reading at the stored chapter once the ad has closed and the reward has been granted. It
 * first resets both flags so that the next ad starts from false. It then either reloads the
 * chapter when a free-ad key is stored, or buys it using the chapter id from the book info fetched
 * earlier.
 */
package com.welvodor.breader.bookview.view;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.database.ChapterCache;

class AdResumeRunnable implements Runnable {
    final AdStateListener stateListener;

    AdResumeRunnable(AdStateListener adStateListener) {
        this.stateListener = adStateListener;
    }

    @Override
    public void run() {
        this.stateListener.requestCallback.callback.rewardShown = false;
        this.stateListener.requestCallback.callback.adShown = false;
        long rewardVideoFreeAdKey = PrefUtils.getLong("rewardVideoFreeAdKey", 0L);
        // Any positive stored value takes this path, whatever time it holds, and the book's cached
        // chapters are cleared before the jump.
        if (rewardVideoFreeAdKey > 0) {
            new ChapterCache().clearChapters(this.stateListener.requestCallback.callback.activity.bookInfo.bookId);
            this.stateListener.requestCallback.callback.activity.jumpToChapter(this.stateListener.requestCallback.chapterNum, 0, false, false);
            return;
        }
        this.stateListener.requestCallback.callback.activity.purchaseChapter(this.stateListener.requestCallback.callback.activity.bookInfo.getBookId(), this.stateListener.requestCallback.chapterNum, this.stateListener.requestCallback.callback.bookInfo.getChapterId(), true);
    }
}
