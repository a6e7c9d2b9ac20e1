/*
 * Copies the "book_info" intent extra into BookEndWebPageActivity.bookInfo when ARouter injects
 * that activity, and also looks up the SerializationService provider. The target must be a
 * BookEndWebPageActivity, or the cast throws ClassCastException.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welvodor.breader.commonlib.model.read.BookInfo;

public class BookEndWebPageActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BookEndWebPageActivity substitute = (BookEndWebPageActivity) target;
        // getSerializableExtra yields null when the extra is absent, and
        // BookEndWebPageActivity.initView then finishes the activity.
        substitute.bookInfo = (BookInfo) substitute.getIntent().getSerializableExtra("book_info");
    }
}
