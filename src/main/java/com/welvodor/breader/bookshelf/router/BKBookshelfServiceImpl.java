/*
 * Serves router path /bookshelf/service. addToBookshelf starts an AddBookshelfTask for the given
 * ids and wraps the caller's callback in an AddBookshelfCallback; init does nothing.
 */
package com.welvodor.breader.bookshelf.router;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvodor.breader.bookshelf.request.AddBookshelfTask;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.router.service.IBookshelfService;

import java.util.List;

@Route(path = "/bookshelf/service")
public class BKBookshelfServiceImpl implements IBookshelfService {

    @Override
    public void addToBookshelf(Activity act, List<String> bookIds, BookshelfCallback callback) {
        new AddBookshelfTask(act, bookIds, new AddBookshelfCallback(this, callback));
    }

    @Override
    public void init(Context context) {

    }
}
