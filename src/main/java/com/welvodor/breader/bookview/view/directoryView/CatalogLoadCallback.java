package com.welvodor.breader.bookview.view.directoryView;

import android.view.View;

import com.melrevia.common.net.callback.DataCallback;
import com.melrevia.common.util.CommonUtils;

/**
 * Carries the mark so the response goes to the correct end of the list.
 */
class CatalogLoadCallback implements DataCallback{
    final BKCatalogFragment fragment;
    final String mark;
    CatalogLoadCallback(BKCatalogFragment f, String mark){
        fragment = f;
        this.mark = mark;
    }

    @Override
    public void fail(String msg) {
        // Clear the flag first so a later scroll or refresh can retry.
        fragment.loading = false;
        CommonUtils.showToast(msg, false);
        // Shows the empty view if nothing has loaded yet.
        fragment.refreshCatalogView();
        fragment.listView.onRefreshComplete();
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void success(Object data) {
        fragment.loading = false;
        // The list change is posted to the fragment's handler instead of being applied on the
        // callback's thread.
        fragment.handler.post(new CatalogUpdateTask(this, data));
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
