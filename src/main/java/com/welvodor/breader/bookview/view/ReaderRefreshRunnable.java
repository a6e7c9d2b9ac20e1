/*
 * Refreshes the activity's page controller when run, so a caller can redraw the reader from a
 * posted task.
 */
package com.welvodor.breader.bookview.view;

class ReaderRefreshRunnable implements Runnable {
    final BookViewCallback callback;

    ReaderRefreshRunnable(BookViewCallback bookViewCallback) {
        this.callback = bookViewCallback;
    }

    @Override
    public void run() {
        this.callback.activity.pageController.refresh();
    }
}
