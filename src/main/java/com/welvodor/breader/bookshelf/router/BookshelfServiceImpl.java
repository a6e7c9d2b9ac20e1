/*
 * Adds books to the bookshelf in two stages: AddBookshelfTask makes the request, and then each
 * book it returns is stamped with the current time and saved through BookInfoStore. The caller's
 * callback gets onFailure with the request's message, or onSuccess once all returned books have
 * been saved.
 */
package com.welvodor.breader.bookshelf.router;

import android.app.Activity;
import android.content.Context;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookshelf.model.AddBookshelfModel;
import com.welvodor.breader.bookshelf.request.AddBookshelfTask;
import com.welvodor.breader.bookview.service.BookInfoStore;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.router.service.IBookshelfService;

import java.util.List;

public class BookshelfServiceImpl implements IBookshelfService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void addBooksToBookshelf(Activity activity, final List<String> bookIds, final BookshelfCallback callback) {

        new AddBookshelfTask(activity, bookIds, new RequestCallback() {
            @Override
            public void success(Object result) {
                AddBookshelfModel addBookshelfModel = (AddBookshelfModel) result;
                // The counter is a one-element array so the anonymous save listeners can increment
                // it.
                final int[] count = {0};
                final int total = addBookshelfModel.bookList.size();
                // An empty result reports success at once, since no save listener will ever fire.
                // A null callback means no outcome is reported.
                if (total == 0 && callback != null) {
                    callback.onSuccess();
                }
                for (BookInfo bookInfo : addBookshelfModel.bookList) {
                    bookInfo.setTime(AppUtils.getCurrentTime());
                    // Success relies on onSaved being called for each book. A save that never
                    // calls back leaves the count short of total, so onSuccess is not sent.
                    BookInfoStore.getInstance().save(bookInfo, new BookInfoStore.SaveListener() {
                        @Override
                        public void onSaved(Object data) {
                            count[0] = count[0] + 1;
                            // Success is reported once, when the saved count reaches the number of
                            // returned books. With 3 books, it fires after the third save.
                            if (count[0] == total && callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                }
            }

            @Override
            public void fail(String msg) {
                // Request failures are passed on unchanged, and no local saves are attempted.
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }
}
