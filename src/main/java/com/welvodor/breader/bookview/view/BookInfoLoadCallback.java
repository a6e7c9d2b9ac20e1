/*
 * Receives book info for a chapter that must be bought. In either case it first dismisses the
 * progress dialog if one exists. It then toasts the failure message or, when the result is a
 * BookInfo, opens the buy dialog for the stored chapter number. Any other success result only
 * closes the dialog.
 */
package com.welvodor.breader.bookview.view;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.model.read.BookInfo;

class BookInfoLoadCallback implements RequestCallback {
    final BookViewCallback callback;
    final int chapterNum;

    BookInfoLoadCallback(BookViewCallback callback, int i) {
        this.callback = callback;
        this.chapterNum = i;
    }

    @Override
    public void fail(String message) {
        if (this.callback.activity.progressDialog != null) {
            this.callback.activity.progressDialog.dismiss();
        }
        AppUtils.showToast(message, false);
    }

    @Override
    public void success(Object obj) {
        if (this.callback.activity.progressDialog != null) {
            this.callback.activity.progressDialog.dismiss();
        }
        if (obj instanceof BookInfo) {
            this.callback.activity.showBuyDialog((BookInfo) obj, this.chapterNum);
        }
    }
}
