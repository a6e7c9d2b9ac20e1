/*
 * Runs on the fragment's handler with a successful catalog result. It merges the result in the
 * callback's direction, ends pull-to-refresh, and asks the listener to refresh ads when getIsAd
 * returns 1.
 */
package com.welvodor.breader.bookview.view.directoryView;

import com.welvodor.breader.commonlib.model.read.BookDirectoryList;

class SuccessRunnable implements Runnable {
    final Object data;
    final LoadCallback loadCallback;

    SuccessRunnable(LoadCallback loadCallback, Object data) {
        this.loadCallback = loadCallback;
        this.data = data;
    }

    public void run() {
        BookDirectoryList bookDirectoryList = (BookDirectoryList) this.data;
        this.loadCallback.fragment.onDirectoryLoaded(bookDirectoryList, this.loadCallback.direction);
        this.loadCallback.fragment.pullRefreshList.onRefreshComplete();
        if (bookDirectoryList.getIsAd() == 1 && this.loadCallback.fragment.catalogListener != null) {
            this.loadCallback.fragment.catalogListener.onAdRefresh();
        }
    }
}
