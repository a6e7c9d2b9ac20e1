package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.welvodor.breader.commonlib.model.read.BookInfo;

public class BookCommentListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookCommentListActivity substitute = (BookCommentListActivity)target;
    // The key is "book_info". If the extra is absent, bookInfo stays null, and refreshBookshelfState,
    // loadComments and the header binding all return early.
    substitute.bookInfo = (BookInfo) substitute.getIntent().getSerializableExtra("book_info");
  }
}
