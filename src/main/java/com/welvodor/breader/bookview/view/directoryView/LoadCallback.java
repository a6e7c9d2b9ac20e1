/*
 * Receives the result of one catalog request for a BKCatalogFragment and carries the direction
 * that request was made for. success clears the loading flag, posts the data to SuccessRunnable
 * through the fragment's handler and hides the progress bar. fail clears the flag, shows the
 * message, refreshes the empty state and ends pull-to-refresh.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.view.View;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;

class LoadCallback implements RequestCallback {
    final String direction;
    final BKCatalogFragment fragment;

    LoadCallback(BKCatalogFragment fragment, String direction) {
        this.fragment = fragment;
        this.direction = direction;
    }

    public void success(Object data) {
        this.fragment.loading = false;
        this.fragment.handler.post(new SuccessRunnable(this, data));
        if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setVisibility(View.GONE);
        }
    }

    public void fail(String msg) {
        this.fragment.loading = false;
        AppUtils.showToast(msg, false);
        this.fragment.refreshDirectoryList();
        this.fragment.pullRefreshList.onRefreshComplete();
        if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
