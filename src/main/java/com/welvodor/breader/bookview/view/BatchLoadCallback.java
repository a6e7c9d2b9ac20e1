/*
 * Handles the reply to a batch purchase-info request for the reader activity. A failed request
 * shows its message as a toast. A success opens either a whole-book purchase menu or a per-chapter
 * purchase menu. Both menus are stored on the activity, created once and then reused. The chapter
 * menu gets a MenuDismissListener that points back to this callback, so later confirm and dismiss
 * handling can read the chapter number and animate flag captured here.
 */
package com.welvodor.breader.bookview.view;

import android.animation.ObjectAnimator;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.model.BatchListInfo;
import com.welvodor.breader.bookview.view.menuView.BookBuyMenu;
import com.welvodor.breader.bookview.view.menuView.ChapterBuyMenu;

/**
 * 章节购买页面回调
 */
class BatchLoadCallback implements RequestCallback {

    final BKBookViewActivity bookViewActivity;
    /**
     * When true, the chapter menu slides in while the recharge menu slides out, and the dismiss
     * listener reverses the same swap.
     */
    final boolean animate;
    final int chapterNum;

    BatchLoadCallback(final BKBookViewActivity activity,
                      final boolean ani,
                      final int arg) {
        this.bookViewActivity = activity;
        this.animate = ani;
        this.chapterNum = arg;
    }

    @Override
    public void fail(String arg0) {
        AppUtils.showToast(arg0, false);
    }

    @Override
    public void success(Object arg) {
        BatchListInfo batchListInfo = (BatchListInfo) arg;
        // The server reply alone decides which menu opens.
        if (batchListInfo.getBookInfo().isBuyBook()) {
            String bookName = "";
            if (this.bookViewActivity.bookInfo != null) {
                bookName = this.bookViewActivity.bookInfo.getBookName();
            }
            if (this.bookViewActivity.buyChapterDialog == null) {
                this.bookViewActivity.buyChapterDialog = new BookBuyMenu(this.bookViewActivity);
            }
            // bookName falls back to an empty string when the activity has no book info, but the
            // book id is read from bookInfo directly, so bookInfo must be set on this path.
            this.bookViewActivity.buyChapterDialog.showBookBuy(this.bookViewActivity.bookInfo.getBookId(), bookName,
                    batchListInfo.getBookInfo().getBookPrice(), batchListInfo.getAccountInfo());
        } else {
            // 创建消费点页面
            if (this.bookViewActivity.tipDialog == null) {
                this.bookViewActivity.tipDialog = new ChapterBuyMenu(this.bookViewActivity);
            }
            // A fresh listener is set on every success, even when the menu is reused, so it always
            // carries this call's chapter number and animate flag.
            this.bookViewActivity.tipDialog.setMenuListener(new com.welvodor.breader.bookview.view.MenuDismissListener(this));
            this.bookViewActivity.tipDialog.bindData(batchListInfo, this.bookViewActivity.bookInfo.getBookId(), this.chapterNum);
            if (animate) {
                this.bookViewActivity.tipDialog.display();
                // Both 300 ms animations run together: the chapter panel rises from one screen
                // height below to rest, and the recharge menu drops from rest by one screen
                // height. rechargeDialog must therefore exist whenever animate is true.
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.bookViewActivity.tipDialog.panelView,
                        "translationY", AppUtils.getScreenHeight(), 0);
                animator.setDuration(300);
                animator.start();
                animator = ObjectAnimator.ofFloat(this.bookViewActivity.rechargeDialog.menuLayout,
                        "translationY", 0, AppUtils.getScreenHeight());
                animator.setDuration(300);
                animator.start();
            }
        }
    }

}
