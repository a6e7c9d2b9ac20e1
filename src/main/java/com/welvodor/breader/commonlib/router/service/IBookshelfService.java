package com.welvodor.breader.commonlib.router.service;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

/**
 * The bookshelf module's service, found through ARouter at "/bookshelf/service".
 */
public interface IBookshelfService extends IProvider {

    /**
     * Adds the books to the shelf (server and local store) and reports to callback, which may be
     * null.
     */
    void addToBookshelf(Activity activity, List<String> bookIds, BookshelfCallback callback);
}
