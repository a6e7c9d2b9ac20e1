/*
 * Reacts to the chapter purchase menu for one BatchLoadCallback, reading its activity, chapter
 * number and animate flag. Confirming a purchase closes both menus, deletes the book's cached
 * chapters and reloads the stored chapter from offset 0, so the reloaded content is fetched fresh.
 * Dismissing reverses the slide-in animation.
 */
package com.welvodor.breader.bookview.view;

import android.animation.ObjectAnimator;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.view.menuView.ChapterBuyMenu;
import com.welvodor.breader.commonlib.database.ChapterCache;

/**
 * 章节购买菜单的回调
 */
class MenuDismissListener implements ChapterBuyMenu.MenuListener {

    final BatchLoadCallback batchLoadCallback;

    MenuDismissListener(final BatchLoadCallback callback) {
        this.batchLoadCallback = callback;
    }

    /**
     * 关闭菜单，清理章节缓存后重新加载章节
     */
    @Override
    public void onPurchaseConfirmed() {
        if (this.batchLoadCallback.bookViewActivity.rechargeDialog != null) {
            this.batchLoadCallback.bookViewActivity.rechargeDialog.closeMenu();
        }
        if (this.batchLoadCallback.bookViewActivity.tipDialog != null) {
            this.batchLoadCallback.bookViewActivity.tipDialog.dismissMenu();
        }
        ChapterCache cache = new ChapterCache();
        cache.deleteChapters(this.batchLoadCallback.bookViewActivity.bookInfo.bookId);
        this.batchLoadCallback.bookViewActivity.reloadChapter(batchLoadCallback.chapterNum, 0, false, false);
    }

    /**
     * 收起购买面板，移回充值面板
     */
    @Override
    public boolean onDismiss() {
        // Returning true reports that the panel is being animated away here. With animate false,
        // it returns false and leaves the panel as it is. The two 300 ms animations run together:
        // the chapter panel drops one screen height while the recharge menu rises back to 0.
        if (batchLoadCallback.animate) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.
                            batchLoadCallback.bookViewActivity.tipDialog.panelView,
                    "translationY",
                    0, AppUtils.getScreenHeight());
            animator.setDuration(300);
            animator.start();
            // Adding the listener just after start still delivers the end event, which then hides
            // the panel and resets its offset.
            animator.addListener(new com.welvodor.breader.bookview.view.HideAnimatorListener(this));
            animator = ObjectAnimator.ofFloat(this.batchLoadCallback.bookViewActivity.rechargeDialog.menuLayout,
                    "translationY",
                    AppUtils.getScreenHeight(), 0);
            animator.setDuration(300);
            animator.start();
            return true;
        } else {
            return false;
        }
    }

}
