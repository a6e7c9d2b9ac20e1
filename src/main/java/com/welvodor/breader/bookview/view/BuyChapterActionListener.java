/*
 * Reacts to the choices made in the buy-chapter dialog: buy, watch an ad, dismiss, or open VIP.
 * Buying first checks a stored free-ad expiry time in milliseconds. The other actions pass the
 * book id and the dialog's chapter arguments straight to the activity.
 */
package com.welvodor.breader.bookview.view;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.database.ChapterCache;
import com.welvodor.breader.commonlib.buychapter.BuyChapterListener;
import com.welvodor.breader.commonlib.link.AppLinkTracker;

// 购买章节广告监听器
class BuyChapterActionListener implements BuyChapterListener {
    final BuyChapterLoadCallback loadCallback;

    BuyChapterActionListener(BuyChapterLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onBuyChapter(int i, String s, boolean z) {
        // 免广告有效期内直接重新加载章节，过期后清除标记并走购买流程
        long rewardVideoFreeAdKey = PrefUtils.getLong("rewardVideoFreeAdKey", 0L);
        // Example: with a stored 1,000 and a current time of 1,500, the window has passed, so the
        // key is reset to 0 and the purchase runs. With a current time of 900, the dialog is
        // hidden and the chapter is reloaded from cleared cache instead.
        if (rewardVideoFreeAdKey > 0) {
            if (AppUtils.getCurrentMillis() > rewardVideoFreeAdKey) {
                PrefUtils.putLong("rewardVideoFreeAdKey", 0L);
                loadCallback.activity.purchaseChapter(loadCallback.activity.bookInfo.getBookId(), i, s, z);
            } else {
                if (loadCallback.activity.rechargeDialog != null) {
                    loadCallback.activity.rechargeDialog.hide();
                }
                new ChapterCache().clearChapters(loadCallback.activity.bookInfo.bookId);
                loadCallback.activity.jumpToChapter(i, 0, false, false);
            }
        } else {
            loadCallback.activity.purchaseChapter(loadCallback.activity.bookInfo.getBookId(), i, s, z);
        }
    }

    @Override
    public void onWatchAd(int i, String s, boolean z) {
        loadCallback.activity.loadChapterByKey(loadCallback.activity.bookInfo.getBookId(), i, s, z);
    }

    @Override
    public void onDismiss() {
        loadCallback.activity.requestLikeState(true, loadCallback.chapterNum);
    }

    @Override
    public void onBuyVip(int i) {
        // The chapter is stored on the activity before AppLinkTracker opens its page.
        loadCallback.activity.pendingAdChapter = i;
        AppLinkTracker.open(loadCallback.activity, 2000);
    }
}
