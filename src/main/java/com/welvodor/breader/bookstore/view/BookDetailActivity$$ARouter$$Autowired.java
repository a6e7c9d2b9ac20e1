/*
 * Copies the "bookId", "source" and "refresh_id" string extras of the activity's launching intent
 * into its public bookId, source and refreshId fields when the router calls inject; a missing
 * extra leaves its field null.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BookDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The cast requires target to be a BookDetailActivity; any other object throws
        // ClassCastException here.
        BookDetailActivity substitute = (BookDetailActivity) target;
        substitute.bookId = substitute.getIntent().getStringExtra("bookId");
        substitute.source = substitute.getIntent().getStringExtra("source");
        substitute.refreshId = substitute.getIntent().getStringExtra("refresh_id");
    }
}
