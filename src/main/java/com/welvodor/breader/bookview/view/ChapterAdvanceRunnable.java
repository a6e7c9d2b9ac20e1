/*
 * When the page controller reports its last page, blocks volume-key flips, resets the controller
 * and jumps to the next chapter. Otherwise it does nothing.
 */
package com.welvodor.breader.bookview.view;

class ChapterAdvanceRunnable implements Runnable {
    final BookViewCallback callback;
    final int chapterNum;

    ChapterAdvanceRunnable(BookViewCallback bookViewCallback, int i) {
        this.callback = bookViewCallback;
        this.chapterNum = i;
    }

    @Override
    public void run() {
        if (this.callback.activity.pageController.isLastPage()) {
            this.callback.activity.volumeFlipBlocked = true;
            this.callback.activity.pageController.reset();
            this.callback.activity.jumpToChapter(this.chapterNum + 1, 0, false, false);
        }
    }
}
