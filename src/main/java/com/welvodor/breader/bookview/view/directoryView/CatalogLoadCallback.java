/*
 * Handles the outcome of a catalog request for a BKCatalogFragment. Both outcomes clear the
 * fragment's loading flag and hide its progress bar if it exists. A failure shows the message,
 * refreshes the list and ends the pull refresh straight away.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.view.View;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;

class CatalogLoadCallback implements RequestCallback{
    final BKCatalogFragment fragment;
    final String mark;
    CatalogLoadCallback(BKCatalogFragment f, String mark){
        fragment = f;
        this.mark = mark;
    }

    @Override
    public void fail(String msg) {
        fragment.loading = false;
        AppUtils.showToast(msg, false);
        fragment.refreshDirectoryList();
        fragment.pullRefreshList.onRefreshComplete();
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void success(Object data) {
        fragment.loading = false;
        // On success the list update and refresh completion are deferred to a task on the
        // fragment's handler, and the mark travels with it.
        fragment.handler.post(new CatalogUpdateTask(this, data));
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
