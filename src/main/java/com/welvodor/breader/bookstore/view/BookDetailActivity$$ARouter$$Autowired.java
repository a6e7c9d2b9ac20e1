package com.welvodor.breader.bookstore.view;

import c.a.a.a.b.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BookDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    /**
     * Copies the "bookId", "source" and "refresh_id" string extras into the activity. A missing
     * extra leaves its field null.
     */
    @Override
    public void inject(Object target) {
        serializationService = a_2.b().a(SerializationService.class);
        BookDetailActivity substitute = (BookDetailActivity) target;
        substitute.bookId = substitute.getIntent().getStringExtra("bookId");
        substitute.source = substitute.getIntent().getStringExtra("source");
        substitute.refreshId = substitute.getIntent().getStringExtra("refresh_id");
    }
}
