/*
 * Fills BookCommentWriteActivity's bookId from the String intent extra "bookId" when inject is
 * called, after looking up a SerializationService through ARouter. Any target that is not that
 * activity fails the cast with ClassCastException.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BookCommentWriteActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookCommentWriteActivity substitute = (BookCommentWriteActivity)target;
    substitute.bookId = substitute.getIntent().getStringExtra("bookId");
  }
}
