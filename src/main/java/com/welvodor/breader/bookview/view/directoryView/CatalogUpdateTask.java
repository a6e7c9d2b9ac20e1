/*
 * Applies a successful catalog response on the fragment's handler: it passes the list and the
 * callback's mark to onDirectoryLoaded, ends the pull refresh, and triggers the listener's ad
 * refresh when the list's ad flag is 1.
 */
package com.welvodor.breader.bookview.view.directoryView;

import com.welvodor.breader.commonlib.model.read.BookDirectoryList;

class CatalogUpdateTask implements Runnable{
    final Object data;
    final CatalogLoadCallback loadCallback;
    CatalogUpdateTask(CatalogLoadCallback loadCallback, Object data) {
        this.loadCallback = loadCallback;
        this.data = data;
    }
    @Override
    public void run() {
        // The success payload must be a BookDirectoryList, or this cast throws ClassCastException.
        BookDirectoryList bookDirectoryList = (BookDirectoryList) data;
        loadCallback.fragment.onDirectoryLoaded(bookDirectoryList, loadCallback.mark);
        loadCallback.fragment.pullRefreshList.onRefreshComplete();
        if (bookDirectoryList.getIsAd() == 1 && loadCallback.fragment.catalogListener != null) {
            loadCallback.fragment.catalogListener.onAdRefresh();
        }
    }
}
