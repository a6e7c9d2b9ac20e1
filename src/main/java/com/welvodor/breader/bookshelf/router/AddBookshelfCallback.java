/*
 * Handles the reply to an add-to-bookshelf request. Each returned book is stamped with the current
 * time and passed to BookManager.addBook. The caller's callback gets onSuccess once every add has
 * reported back, or onFailure with the request's error.
 */
package com.welvodor.breader.bookshelf.router;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookshelf.model.AddBookshelfModel;
import com.welvodor.breader.bookview.manager.BookManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;

class AddBookshelfCallback implements RequestCallback {

    final BookshelfCallback bookshelfCallback;
    int total;

    AddBookshelfCallback(BKBookshelfServiceImpl impl, BookshelfCallback callback) {
        this.bookshelfCallback = callback;
    }

    @Override
    public void success(Object obj) {
        AddBookshelfModel model = (AddBookshelfModel) obj;
        // One counter cell is shared by every listener of this reply, so their results add up to
        // total.
        final int[] counter = {0};
        total = model.bookList.size();
        // With no books the loop never creates a listener, so success is reported here instead.
        if (total == 0 && bookshelfCallback != null) {
            bookshelfCallback.onSuccess();
        }
        for (BookInfo book : model.bookList) {
            book.setTime(AppUtils.getCurrentTime());
            BookManager.getInstance().addBook(book, new AddCountListener(this, counter));
        }
    }

    @Override
    public void fail(String errMsg) {
        if (bookshelfCallback != null) {
            bookshelfCallback.onFailure(errMsg);
        }
    }
}
